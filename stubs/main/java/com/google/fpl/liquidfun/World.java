// Stand-in for LiquidFun written for this project.
// Bodies never move; each step moves the particles, which collide with the box fixtures of
// static and kinematic bodies and are kept inside those fixtures' bounding box.
package com.google.fpl.liquidfun;

import java.util.ArrayList;
import java.util.List;

public class World {
    private final List<Body> bodies = new ArrayList<>();
    private final List<ParticleSystem> systems = new ArrayList<>();
    private float gx;
    private float gy;

    public World(float gx, float gy) {
        setGravity(gx, gy);
    }

    public void setGravity(float gx, float gy) {
        this.gx = gx;
        this.gy = gy;
    }

    public Body createBody(BodyDef def) {
        Body body = new Body(def);
        bodies.add(body);
        return body;
    }

    /** Nothing to free in Java. */
    public void delete() {
    }

    public void destroyBody(Body body) {
        bodies.remove(body);
    }

    public ParticleSystem createParticleSystem(ParticleSystemDef def) {
        ParticleSystem system = new ParticleSystem();
        systems.add(system);
        return system;
    }

    public void step(float dt, int velocityIterations, int positionIterations,
            int particleIterations) {
        List<PolygonShape> walls = new ArrayList<>();
        float[] bounds = null;
        for (Body body : bodies) {
            if (body.type == BodyType.dynamicBody) {
                continue;
            }
            for (Shape shape : body.shapes) {
                if (shape instanceof PolygonShape) {
                    PolygonShape p = (PolygonShape) shape;
                    PolygonShape wall = new PolygonShape();
                    wall.setAsBox(p.hx, p.hy, body.x + p.cx, body.y + p.cy, p.angle);
                    walls.add(wall);
                    bounds = wall.grow(bounds);
                }
            }
        }
        for (ParticleSystem system : systems) {
            system.step(dt, gx, gy, walls, bounds);
        }
    }
}
