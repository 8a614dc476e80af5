package entities;

import java.util.List;

/**
 * The songs of an album, kept under its folder and year.
 */
public class ChansonsAlbum {

	private String dossier;
	private String year;
	/**
	 * Stored as given, not copied, so changes to the list passed in or returned show here. It is
	 * null until set.
	 */
	private List<Chanson> chansons;

	public String getDossier() {
		return dossier;
	}

	public void setDossier(String dossier) {
		this.dossier = dossier;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public List<Chanson> getChansons() {
		return chansons;
	}

	public void setChansons(List<Chanson> chansons) {
		this.chansons = chansons;
	}
}
