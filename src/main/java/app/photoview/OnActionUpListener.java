/*
 * Callback receiving last and current values plus the needed and already applied translation.
 */
package app.photoview;

public interface OnActionUpListener {
    
    public void onTranslate(float lastValue, float currentValue, float needTranslate, float translated);
}
