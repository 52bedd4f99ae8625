/*
 * Reply model of the ring create request; id stays 0 when the reply has none.
 */
package com.cyvoria.lightning.app.model;

/**
 * Reply of the ring create request: the ring id given by the server.
 */
public class AddLocationModel extends ErrorModel {
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
