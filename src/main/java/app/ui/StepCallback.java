package app.ui;

import app.ui.base3.BaseFragment;

/**
 * How a step of a multi-step sheet reports back to the sheet: done (go on), succeeded (the flow
 * is complete), cancelled, or its size changed so the sheet should refresh.
 */
public interface StepCallback<T extends BaseFragment, D> {
    void onDone(T fragment, D data);

    void onCancelled(T fragment, Object data);

    void onSucceeded(T fragment, D data);

    void onRefresh(T fragment);
}
