/*
 * Holds a single PageMemento; each setMemento replaces the previous snapshot, so only one step of
 * history is kept.
 */
package com.evvoria.ilocallife.bean.memo;

import java.io.Serializable;

public class PageStorage implements Serializable {
    private static final long serialVersionUID = 1L;
    private PageMemento memento;
    public PageStorage(PageMemento memento){
        this.memento = memento;
    }

    public PageMemento getMemento() {
        return memento;
    }
    public void setMemento(PageMemento memento) {
        this.memento = memento;
    }
}
