/*
 * Holds the CollBookBean that a delete task refers to, in a public field.
 */
package cn.dorlebex.hyplugin_reader.service;

import cn.dorlebex.hyplugin_reader.bean.CollBookBean;

public class DeleteTaskEvent {

    public CollBookBean collBook;

    public DeleteTaskEvent(CollBookBean collBook) {
        this.collBook = collBook;
    }
}
