/*
 * Holds a book id and a level in two private int fields.
 */
package com.valleto.classes.valleto.model.event.v2;

public class V2BookUpdateMessage {
    private int bookId;
    private int level;
}
