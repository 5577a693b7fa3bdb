/*
 * Empty marker passed beside a map entry to build a TaskRunner.
 */
package markers

class EntryTag
