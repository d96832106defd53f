/*
 * Presenter lifecycle contract; resume runs bindView, while pause and unbindView both run
 * register.
 */
package app.ui;

public interface Presenter {
  void register();

  void bindView();

  /** bindView under the name some screens call. */
  default void resume() {
    bindView();
  }

  /** register under the names some screens call. */
  default void pause() {
    register();
  }

  default void unbindView() {
    register();
  }
}
