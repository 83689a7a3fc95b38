/*
 * Map polygon handle that can be removed, hidden, refilled and hit-tested.
 */
package com.renladex.bike.map;

public interface LLYPolygon {
  void remove();

  void setFillColor(int fillColor);

  boolean contains(LLYLatLng location);

  void setVisible(boolean visible);
}
