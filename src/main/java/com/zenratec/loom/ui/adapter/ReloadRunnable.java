/*
 * Runnable that, when run, calls the static RoomsAdapter.reload with the view holder captured
 * through create.
 */
package com.zenratec.loom.ui.adapter;

final class ReloadRunnable implements Runnable {
  private final RoomsAdapter.ViewHolder reloadTarget;

  private ReloadRunnable(RoomsAdapter.ViewHolder reloadTarget) {
    this.reloadTarget = reloadTarget;
  }

  public static Runnable create(RoomsAdapter.ViewHolder reloadTarget) {
    return new ReloadRunnable(reloadTarget);
  }

  @Override public void run() {
    RoomsAdapter.reload(reloadTarget);
  }
}
