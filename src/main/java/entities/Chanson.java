package entities;

/**
 * A song of an album: its title and the URL it streams from.
 */
public class Chanson {

	/**
	 * Both fields are null until their setters are called.
	 */
	private String titre;
	private String url;

	public String getTitre() {
		return titre;
	}

	public void setTitre(String titre) {
		this.titre = titre;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String toString() {
		return "Chanson [titre=" + titre + ", url=" + url + "]";
	}
}
