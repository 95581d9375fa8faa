/*
 * Snapshot of paging state, a pull-down flag and a page number, that PageStatus creates and later
 * restores from; it is Serializable so it can be stored along with the helper.
 */
package com.evvoria.ilocallife.bean.memo;

import java.io.Serializable;

public class PageMemento implements Serializable {

    private static final long serialVersionUID = 1878896969623318934L;

    /**
     * 是否下拉刷新
     */
    private boolean pullDown;

    /**
     * 页码
     */
    private int position;

    /**
     * Both values are copied in here, and the snapshot does not follow later changes to the
     * PageStatus it came from.
     */
    public PageMemento(boolean pd, int pos) {
        pullDown = pd;
        position = pos;
    }

    public boolean isPullDown() {
        return pullDown;
    }

    public void setPullDown(boolean pullDown) {
        this.pullDown = pullDown;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

}
