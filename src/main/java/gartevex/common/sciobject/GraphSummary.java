/*
 * Summary record that adds only a species label to the inherited fields.
 */
package gartevex.common.sciobject;

public class GraphSummary extends Summary {
	public String species;
}
