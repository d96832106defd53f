/*
 * Lets a presenter attach itself to its view through setPresenter.
 */
package app.ui;

public interface HasPresenter<T> {
  void setPresenter(T presenter);
}
