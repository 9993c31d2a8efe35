package app.drag;

/**
 * Listener for the drag layout's drag, open/close and enable-state changes.
 */
public interface DragCallback {
  /** 开始拖拽 */
  void onDragStart();

  /**
   * 拖拽过程中
   *
   * @param y Y轴偏移量
   */
  void onDragProgress(float y);


  /**
   * 手势滑动
   *
   * @param slideEnabled slide状态
   */
  void onSlideEnabled(boolean slideEnabled);

  /**
   * 滑动事件
   *
   * @param touchEnabled touch状态
   */
  void onTouchEnabled(boolean touchEnabled);

  /**
   * 打开状态改变
   * @param isOpen 是否打开
   */
  void onOpenChanged(boolean isOpen);

  /**
   * 拖拽元素相对偏移值
   * @param offset 偏移值
   */
  void onOffsetChanged(float offset);

  /** 展开 */
  void onOpened();

  /** 收起 */
  void onClosed();

  /**
   * Called when the drag state returns to its reset position.
   */
  void onReset();
}
