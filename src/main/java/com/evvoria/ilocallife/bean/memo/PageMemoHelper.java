/*
 * Keeps the current paging state plus one saved copy, so the caller can undo the most recent page
 * step. The constructor snapshots the initial state, page 0 with pull-down, before any update
 * happens.
 */
package com.evvoria.ilocallife.bean.memo;

import java.io.Serializable;

/**
 * PageMemoHelper.java
 * 帮助页面实现备忘录，供需要刷新和分页的页面使用。
 */
public class PageMemoHelper implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 页面状态
     */
    private PageStatus mStatus;

    /**
     * 备忘录存储
     */
    private PageStorage mStorage;

    public PageMemoHelper() {
        mStatus = new PageStatus();
        mStorage = new PageStorage(mStatus.createMemento());
    }

    /**
     * Saves first and then moves, so the stored copy is always the state before this step: from
     * page 0 a pull-up gives page 1 with memo position 0, and restore returns to 0. Returns this
     * for chaining.
     */
    public PageMemoHelper updateRefreshStatus(boolean isPullDown) {
        // 刷新备忘录
        save();
        if (isPullDown) {
            mStatus.pullDown();
        } else {
            mStatus.pullUp();
        }

        return this;
    }

    public PageStatus getStatus() {
        return mStatus;
    }

    private void save() {
        mStorage.setMemento(mStatus.createMemento());
    }

    /**
     * 恢复页面状态
     */
    public void restore() {
        mStatus.restoreMemento(mStorage.getMemento());
    }

    public int getPosition() {
        return mStatus.getPosition();
    }

    public int getMemoPosition() {
        return mStorage.getMemento().getPosition();
    }
}
