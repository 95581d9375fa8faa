/*
 * Mutable paging state that starts at page 0 with pull-down set. pullDown resets to page 1 and
 * pullUp adds one page, while createMemento and restoreMemento copy both fields out to a
 * PageMemento and back.
 */
package com.evvoria.ilocallife.bean.memo;

import java.io.Serializable;

/**
 * 页面状态
 */
public class PageStatus implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 是否下拉刷新 */
    private boolean pullDown;

    /** 页码 */
    private int position;

    public PageStatus(){
        pullDown = true;
        position = 0;
    }

    public boolean isPullDown() {
        return pullDown;
    }

    public void setPullDown(boolean pullDown) {
        this.pullDown = pullDown;
    }
    /**
     * Page 1 rather than 0, so the first pull-up after a refresh asks for page 2.
     */
    public void pullDown(){
        this.pullDown = true;
        this.position = 1;
    }
    public void pullUp(){
        this.pullDown = false;
        this.position += 1;
    }
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * 将当前状态存储到Memento中
     */
    public PageMemento createMemento(){
        return new PageMemento(this.pullDown,this.position);
    }
    /**
     * 从Memento中读取信息恢复状态
     */
    public void restoreMemento(PageMemento memento){
        // The memento must be non-null; a null one throws NullPointerException here.
        this.pullDown = memento.isPullDown();
        this.position = memento.getPosition();
    }
}
