/*
 * Declares an empty class with no fields or methods.
 */
package app.collage.title;

public class EmptyHolder {
}
