package app.garden;

/** The preferences kept in Prefs.dat (savePrefs and loadPrefs). */
public class PlacementRecord {
	int language;
	int mode; /* launch counter */
	short primaryFlag;
	short secondaryFlag;
	int level;
}
