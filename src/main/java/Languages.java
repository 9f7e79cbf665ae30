/**
 * Lists eight language codes as a constant shared through the interface.
 */
interface Languages {
	String[] codes = {"ru", "en", "de", "es", "fr", "it", "cz", "cn"};
}
