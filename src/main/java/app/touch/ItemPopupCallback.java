package app.touch;

/** ActionMenuItemView 的弹出回调类型；由 widget.ActionPopupCallback 实现。 */
public abstract class ItemPopupCallback {
}
