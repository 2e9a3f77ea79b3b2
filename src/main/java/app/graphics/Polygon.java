package app.graphics;

/**
 * A closed polygon made by PlatformServices.createPolygon and filled with Canvas2.fillShape.
 */
public interface Polygon {
}
