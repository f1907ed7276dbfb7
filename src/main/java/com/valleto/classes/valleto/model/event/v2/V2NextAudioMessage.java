/*
 * Adds nothing to BaseModel, so an instance is distinguished only by its type.
 */
package com.valleto.classes.valleto.model.event.v2;

import com.valleto.classes.valleto.model.BaseModel;

public class V2NextAudioMessage extends BaseModel {
}
