/*
 * Declares an empty class that holds no state and has no behavior.
 */
package app.editor.events;

public class EmptyEventHolder {
}
