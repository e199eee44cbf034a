package com.lorvolia.game;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;

/**
 * One fruit of the Watermelon game: its level (1 to 11, fruit/<level>.png), its sprite, and the
 * state of the body that carries it. A merge request only sets level and x, y.
 */
public class Fruit {
    public Sprite sprite;
    public int level;
    public int index;
    public boolean isDied;
    public float x, y;

    public Fruit() {
    }

    public Fruit(Texture texture, int level) {
        this.sprite = new Sprite(texture);
        this.level = level;
    }

    public Sprite getSprite() {
        return sprite;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
