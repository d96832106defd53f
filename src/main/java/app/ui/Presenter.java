package app.ui;

public interface Presenter {
  void register();

  void bindView();
}
