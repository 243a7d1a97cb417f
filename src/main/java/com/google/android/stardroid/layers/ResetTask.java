/*
 * Scene task that, when run, makes its layer send only the update types its providers request,
 * without Reset.
 */
package com.google.android.stardroid.layers;

import com.google.android.stardroid.renderer.events.Task;

public class ResetTask extends Task {
  private final SourceLayer owner;

  public ResetTask(SourceLayer owner) {
    super();
    this.owner = owner;
  }

  @Override
  public void run() {
    owner.clearSources();
  }
}
