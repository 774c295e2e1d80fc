/*
 * Marker view type and the start/destroy lifecycle that screen presenters extend.
 */
package com.dalrelin.playervd.ui.contract;

public interface BaseContract {
    interface BaseView{

    }
    interface BasePresenter{
        void onStart();
        void onDestroy();
    }
}
