/*
 * Adapts an RxJava callback: each emitted value is cast to a raw List and passed to the target's
 * appendMatches, and the static create method is the only way to build one.
 */
package com.zenratec.loom.ui.adapter;

import java.util.List;

final class ItineraryListConsumer2 implements rx.functions.Action1 {
  private final ItineraryMatchesAdapter.MatchMessageCallback target;

  private ItineraryListConsumer2(ItineraryMatchesAdapter.MatchMessageCallback target) {
    this.target = target;
  }

  public static rx.functions.Action1 create(ItineraryMatchesAdapter.MatchMessageCallback target) {
    return new ItineraryListConsumer2(target);
  }

  @Override
  public void call(Object itineraryMatchItems) {
    target.appendMatches((List) itineraryMatchItems);
  }
}
