/*
 * Holds an image string and a pakage string, set by the two-argument constructor or the setters,
 * with no checks on either.
 */
package autres;

public class Suggestion {

	private String image;
	private String pakage;

	/**
	 * Both fields stay null until set.
	 */
	public Suggestion() {
		super();
	}

	public Suggestion(String image, String pakage) {
		super();
		this.image = image;
		this.pakage = pakage;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getPakage() {
		return pakage;
	}

	public void setPakage(String pakage) {
		this.pakage = pakage;
	}
}
