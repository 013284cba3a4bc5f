package com.briveno.calendar.ui.customControl;

/**
 * 切换ScrollShell页面监听
 */
public interface IScrollShellChanglePage {

    /**
     * @param pPosition
     *          当前的位置
     */
    void onChangePage(int pPosition);
}
