package com.valleto.classes.valleto.model.event;

/**
 * Posted when the student picks another play speed; speed is the index 0 to 3.
 */
public class SpeedChangeMessage {
    private int speed;

    public SpeedChangeMessage(int speed) {
        this.speed = speed;
    }

    public int getSpeed() {
        return speed;
    }
}
