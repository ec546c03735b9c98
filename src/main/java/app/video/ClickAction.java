package app.video;

/**
 * Player controls that report a click through OnMxtClickListener.onClick.
 */
public enum ClickAction {
}
