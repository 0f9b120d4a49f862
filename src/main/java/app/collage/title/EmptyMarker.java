/*
 * Declares an empty class with no fields, methods or behavior.
 */
package app.collage.title;

public class EmptyMarker {
}
