/*
 * Empty class: an instance holds no data and is told apart only by its type.
 */
package com.valleto.classes.valleto.model.event;

public class UserInfoValidateMessage {
}
