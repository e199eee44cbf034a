/*
 * Runs a merge-the-fruit physics scene as a libGDX application. create builds a camera 3 world
 * units wide, a Box2D world walled in on four sides and eleven fruit levels. A fruit drops every
 * 20 frames and on each touch. When two live fruits of the same level collide, the contact
 * listener marks both dead and pushes a request for the next level onto the create stack. Each
 * render call destroys dead bodies, builds the queued fruits, draws, and only then steps the
 * world, so bodies are never added or removed while the world is stepping.
 */
package com.lorvolia.game;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLES20;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2D;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;

import java.util.Random;
import java.util.Stack;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class Watermelon implements ApplicationListener, InputProcessor, SensorEventListener {
    SpriteBatch batch;
    OrthographicCamera camera;

    World world;
    // 重力加速度，单位 m/s^2
    private static final float GRAVITY = 10f;
    /**
     * World units: the view is always 3 wide, and create fills in viewportHeight from the screen
     * aspect; the walls are 0.01 half-thick.
     */
    float viewportWidth = 3, viewportHeight = 0, wallThickness = 0.01f;
    Box2DDebugRenderer box2DDebugRenderer;
    /**
     * Fruit shown as the next drop; createBody uses its level and then replaces it with a random
     * level from 1 to 5.
     */
    Fruit next;
    Texture background;
    Sound soundDrop, soundMerge,soundBiggestWm;
    Application application;
    /**
     * Eleven template fruits, with level n at index n-1; their textures are passed on to the
     * fruits built from them.
     */
    Array<Fruit> fruitTextures = new Array<>();
    Array<Body> bodies = new Array<>();
    /**
     * One sprite per dropped or merged fruit, in creation order. A fruit's index is its 1-based
     * position here, and a dead fruit's slot is set to null rather than removed, so later indexes
     * stay valid.
     */
    Array<Sprite> sprites = new Array<>();
    Array<String> texturePath = new Array<>();
    /**
     * Merge requests pushed by the contact listener and drained at the start of the next render;
     * each request holds the parent level and the spot where the new fruit appears.
     */
    Stack<Fruit> create = new Stack<>();
    private SensorManager mManager;
    private Sensor mAccelerometer;
    /**
     * Gravity direction chosen in create from the display rotation.
     */
    private final float[] mGravityVec = new float[2];

    public Watermelon(Application application) {
        this.application = application;
    }

    /**
     * Pixel width of the level-11 sprite; it scales every drawn sprite so that the level-11 fruit
     * is one unit, a third of the view, across.
     */
    float MAX = 0;

    @Override
    public void create() {
        // Keeps the screen's aspect: a 1080x2340 screen gives 3 * 2340 / 1080 = 6.5 units tall.
        // This must run before createWorld, which sizes the walls from it.
        viewportHeight = viewportWidth * (Gdx.graphics.getHeight() * 1f / Gdx.graphics.getWidth() * 1f);
        camera = new OrthographicCamera(viewportWidth, viewportHeight);
        //将摄像机居中
        camera.position.set(camera.viewportWidth / 2f, camera.viewportHeight / 2f, 0);
        // With the camera centered on half the viewport, world (0,0) lands on the screen's
        // bottom-left corner, where the walls meet.
        camera.update();
        batch = new SpriteBatch();
        createWorld();
        initTexture();
        // Touches go to touchDown, which drops the next fruit.
        Gdx.input.setInputProcessor(this);
        //根据方向设置不同的方向向量
        switch (((WindowManager) application.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation()) {
            // ROTATION_0 gives (-10, 0), 90 gives (0, -10), 180 gives (10, 0) and 270 gives (0,
            // 10); any other value leaves both components at 0.
            case Surface.ROTATION_0:
                mGravityVec[0] = -GRAVITY;
                break;
            case Surface.ROTATION_90:
                mGravityVec[1] = -GRAVITY;
                break;
            case Surface.ROTATION_180:
                mGravityVec[0] = GRAVITY;
                break;
            case Surface.ROTATION_270:
                mGravityVec[1] = GRAVITY;
                break;
        }
        //初始化SensorManager
        mManager = (SensorManager) application.getSystemService(Context.SENSOR_SERVICE);
        //获取加速传感器
        mAccelerometer = mManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        //注册监听
        mManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
    }

    /**
     * The path list and the template fruits are built in the same order, so texturePath.get(i) is
     * the image of level i+1; MAX and next depend on that order.
     */
    private void initTexture() {
        Gdx.files.internal("fruit").list();
        texturePath.add("fruit/1.png");
        texturePath.add("fruit/2.png");
        texturePath.add("fruit/3.png");
        texturePath.add("fruit/4.png");
        texturePath.add("fruit/5.png");
        texturePath.add("fruit/6.png");
        texturePath.add("fruit/7.png");
        texturePath.add("fruit/8.png");
        texturePath.add("fruit/9.png");
        texturePath.add("fruit/10.png");
        texturePath.add("fruit/11.png");
        fruitTextures.add(new Fruit(new Texture(Gdx.files.internal("fruit/1.png")), 1));
        fruitTextures.add(new Fruit(new Texture(Gdx.files.internal("fruit/2.png")), 2));
        fruitTextures.add(new Fruit(new Texture(Gdx.files.internal("fruit/3.png")), 3));
        fruitTextures.add(new Fruit(new Texture(Gdx.files.internal("fruit/4.png")), 4));
        fruitTextures.add(new Fruit(new Texture(Gdx.files.internal("fruit/5.png")), 5));
        fruitTextures.add(new Fruit(new Texture(Gdx.files.internal("fruit/6.png")), 6));
        fruitTextures.add(new Fruit(new Texture(Gdx.files.internal("fruit/7.png")), 7));
        fruitTextures.add(new Fruit(new Texture(Gdx.files.internal("fruit/8.png")), 8));
        fruitTextures.add(new Fruit(new Texture(Gdx.files.internal("fruit/9.png")), 9));
        fruitTextures.add(new Fruit(new Texture(Gdx.files.internal("fruit/10.png")), 10));
        fruitTextures.add(new Fruit(new Texture(Gdx.files.internal("fruit/11.png")), 11));
        // Index 10 holds level 11, the largest fruit.
        MAX = fruitTextures.get(10).getSprite().getWidth();
        Log.d("xxx", "MAX=" + MAX);
        background = new Texture(Gdx.files.internal("intern.jpeg"));
        // The first drop is a level-1 fruit.
        next = fruitTextures.get(0);
    }

    /**
     * Held only around createBody in touchScreen; render and the contact listener change the world
     * without taking it.
     */
    private Lock worldLock = new ReentrantLock();

    private void createWorld() {
        // Box2D natives must be loaded before the World is built.
        Box2D.init();
        box2DDebugRenderer = new Box2DDebugRenderer();
        // Downward gravity of 10 units per second squared; the true flag lets resting bodies
        // sleep.
        world = new World(new Vector2(0, -GRAVITY), true);
        initWall();
        world.setContactListener(new ContactListener() {
            @Override
            public void beginContact(Contact contact) {

            }

            @Override
            public void endContact(Contact contact) {

            }

            @Override
            public void preSolve(Contact contact, Manifold manifold) {

            }

            @Override
            public void postSolve(Contact contact, ContactImpulse contactImpulse) {
                // postSolve runs inside world.step, where Box2D forbids creating or destroying
                // bodies, so a merge here only marks fruits and queues a request.
                Body a = contact.getFixtureA().getBody();
                Body b = contact.getFixtureB().getBody();
                if (a.getUserData() != null && a.getUserData() instanceof Fruit) {
                    if (b.getUserData() != null && b.getUserData() instanceof Fruit) {
                        Fruit fruitA = (Fruit) a.getUserData();
                        Fruit fruitB = (Fruit) b.getUserData();
                        // The isDied checks stop a fruit that touches two partners in one step
                        // from merging twice.
                        if (fruitA != null && fruitB != null && !fruitA.isDied && !fruitB.isDied && fruitA.level == fruitB.level) {
                            // A level-10 pair plays this sound and then merges into level 11
                            // below.
                            if (fruitA.level == 10 && soundBiggestWm != null) {
                                soundBiggestWm.play();
                            }
                            // Finds the template with this level; with levels 1 to 11 at indexes 0
                            // to 10, idx is level - 1, so level 3 gives 2.
                            int idx = 0;
                            for (int i = 0; i < fruitTextures.size; i++) {
                                if (fruitA.level == fruitTextures.get(i).level) {
                                    idx = i;
                                    break;
                                }
                            }
                            // 两个同级水果合成高一级，新水果在下一帧创建
                            if (idx < fruitTextures.size - 1) {
                                // Only pairs below level 11 (idx under 10) merge; two level-11
                                // fruits stay as they are.
                                fruitA.isDied = true;
                                fruitB.isDied = true;
                                if (soundMerge != null)
                                    soundMerge.play();
                                Fruit fruit = new Fruit();
                                // The request keeps the parent level: two level-3 fruits queue
                                // level 3, and render builds a level-4 fruit from fruit/4.png.
                                fruit.level = idx + 1;
                                fruit.setIndex(bodies.size);
                                // The new fruit appears where body B was.
                                fruit.x = b.getPosition().x;
                                fruit.y = b.getPosition().y;
                                create.push(fruit);
                            }
                        }
                    }
                }
            }
        });
    }


    /**
     * setAsBox takes half sizes centered on the body position, so the floor spans x from -3 to 3
     * and the side walls span y from -height to height, reaching past the view.
     */
    private void initWall() {
        //init bottom wall
        BodyDef groundBodyDef = new BodyDef();
        groundBodyDef.type = BodyDef.BodyType.StaticBody;
        groundBodyDef.position.x = 0;
        groundBodyDef.position.y = 0;
        Body groundBody = world.createBody(groundBodyDef);
        PolygonShape groundShape = new PolygonShape();
        groundShape.setAsBox(viewportWidth, wallThickness);
        FixtureDef groundFixtureDef = new FixtureDef();
        groundFixtureDef.shape = groundShape;
        groundBody.createFixture(groundFixtureDef);
        // The fixture keeps its own copy of the shape, so each shape is disposed right after the
        // fixture is made.
        groundShape.dispose();


        //init left wall
        BodyDef leftBodyDef = new BodyDef();
        leftBodyDef.type = BodyDef.BodyType.StaticBody;
        leftBodyDef.position.x = 0;
        leftBodyDef.position.y = 0;
        Body leftBody = world.createBody(leftBodyDef);
        PolygonShape leftShape = new PolygonShape();
        leftShape.setAsBox(wallThickness, viewportHeight);
        FixtureDef leftFixtureDef = new FixtureDef();
        leftFixtureDef.shape = leftShape;
        leftBody.createFixture(leftFixtureDef);
        leftShape.dispose();

        //init right wall
        BodyDef rightBodyDef = new BodyDef();
        rightBodyDef.type = BodyDef.BodyType.StaticBody;
        // The center sits 0.01 inside the right edge, so the 0.02-thick box covers x from 2.98 to
        // 3.
        rightBodyDef.position.x = viewportWidth - wallThickness;
        rightBodyDef.position.y = 0;
        Body rightBody = world.createBody(rightBodyDef);
        PolygonShape rightShape = new PolygonShape();
        rightShape.setAsBox(wallThickness, viewportHeight);
        FixtureDef rightFixtureDef = new FixtureDef();
        rightFixtureDef.shape = rightShape;
        rightBody.createFixture(rightFixtureDef);
        rightShape.dispose();

        //init top wall
        BodyDef topBodyDef = new BodyDef();
        topBodyDef.type = BodyDef.BodyType.StaticBody;
        topBodyDef.position.x = 0;
        // Same offset as the right wall, so the top wall ends exactly at the view's top edge.
        topBodyDef.position.y = viewportHeight - wallThickness;
        Body topBody = world.createBody(topBodyDef);
        PolygonShape topShape = new PolygonShape();
        topShape.setAsBox(viewportWidth, wallThickness);
        FixtureDef topFixtureDef = new FixtureDef();
        topFixtureDef.shape = topShape;
        topBody.createFixture(topFixtureDef);
        topShape.dispose();
    }

    @Override
    public void resize(int width, int height) {
        // Only the GL viewport follows the new size; the camera keeps the world size from create,
        // so the scene stretches instead of showing more.
        GLES20.glViewport(0, 0, width, height);
        camera.position.set(camera.viewportWidth / 2f, camera.viewportHeight / 2f, 0);
        camera.update();
    }

    /**
     * Static, so the count is shared by every instance and keeps running if the listener is
     * created again in the same process.
     */
    static int frameCount;

    @Override
    public void render() {
        Log.d("xxx", "render");
        // 每20帧自动投放一个水果
        if (frameCount++ % 20 == 0) {
            // Post-increment makes frames 0, 20, 40 and so on drop a fruit at a random screen x
            // from 0 to 999 pixels; the y passed here is not used for placement.
            touchScreen(new Random().nextInt(1000), 0);
        }
        // Removal works on a copy of the body list and happens before world.step, so destroyBody
        // runs while the world is unlocked.
        Array<Body> temp = new Array<>();
        world.getBodies(temp);
        for (Body body : temp) {
            if (body.getUserData() instanceof Fruit) {
                Fruit f = (Fruit) body.getUserData();
                if (f.isDied) {
                    // The slot is nulled, not removed, so the other fruits' indexes still point at
                    // their own sprites.
                    sprites.set(f.index - 1, null);
                    world.destroyBody(body);
                }
            }
        }
        // Queued merges are built after the removals; the stack pops the newest request first.
        while (!create.isEmpty()) {
            Log.d("xxx", "while create ");
            Fruit request = create.pop();
            BodyDef circleBodyDef = new BodyDef();

            circleBodyDef.type = BodyDef.BodyType.DynamicBody;
            circleBodyDef.position.x = request.x;
            circleBodyDef.position.y = request.y;
            Body circleBody = world.createBody(circleBodyDef);
            // request.level is the parent level, so template index request.level is the next level
            // up, and the new fruit gets request.level + 1.
            Fruit merged = new Fruit(fruitTextures.get(request.level).getSprite().getTexture(), request.level + 1);
            circleBody.setUserData(merged);
            // Each body gets a fresh texture; texturePath.get(request.level) is the image of the
            // new level.
            sprites.add(new Sprite(new Texture(Gdx.files.internal(texturePath.get(request.level)))));
            // Set after add, so the index is the new sprite's 1-based position.
            merged.setIndex(sprites.size);
            CircleShape circleShape = new CircleShape();
            // Radius is the pixel width divided by 406 and halved: a 406-pixel sprite gives radius
            // 0.5, a body 1 unit across.
            float width = (merged.getSprite().getWidth() * 1f * (viewportWidth / 406 / 3)) / 2;
            circleShape.setRadius(width);
            FixtureDef circleFixtureDef = new FixtureDef();
            // Restitution 0.4 gives a partial bounce.
            circleFixtureDef.restitution = 0.4f;
            circleFixtureDef.shape = circleShape;
            circleBody.createFixture(circleFixtureDef);
            circleShape.dispose();
            if (soundDrop != null) {
                soundDrop.play();
            }
        }
        camera.update();
        Gdx.graphics.getGL20().glClearColor(0, 0, 0, 0);
        Gdx.graphics.getGL20().glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
        batch.setProjectionMatrix(camera.combined);
        batch.begin();
        // The background fills the whole 3 by viewportHeight view.
        batch.draw(background, 0, 0, viewportWidth, viewportHeight);
        temp.clear();
        world.getBodies(temp);
        Log.d("xxx", "draw bodies size = " + temp.size);
        // Walls carry no user data and are skipped, so only fruits are drawn.
        for (int i = 0; i < temp.size; i++) {
            Body body = temp.get(i);
            if (!(body.getUserData() instanceof Fruit)) {
                continue;
            }
            try {
                Fruit f = (Fruit) body.getUserData();
                Sprite sprite = sprites.get(f.index - 1);
                // A null slot falls back to the template sprite for that level.
                if (sprite == null) {
                    sprite = fruitTextures.get(f.level - 1).getSprite();
                }
                // Drawn size in units is the pixel width divided by MAX, so the level-11 fruit is
                // drawn 1 unit across.
                float width = (sprite.getWidth() * 1f * (viewportWidth / MAX / 3));
                float height = width;
                sprite.setRotation(body.getAngle() * MathUtils.radiansToDegrees);
                // The sprite is centered on the body and rotated about its own middle.
                batch.draw(sprite, body.getPosition().x - width / 2, body.getPosition().y - height / 2, width / 2, height / 2, width, height, 1, 1, sprite.getRotation());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Next-fruit preview: a 0.3-unit square at x 0.3, with its top 0.06 below the top of the
        // view.
        float fruitX = viewportWidth * 0.1f, fruitY = viewportHeight - (1.2f * (fruitX));
        batch.draw(next.sprite, fruitX, fruitY, fruitX, fruitX);

        batch.end();


        // Fixed 1/60 s step with 6 velocity and 3 position iterations, run after drawing, so each
        // frame shows the previous step; merges found here are built next frame.
        world.step(1 / 60f, 6, 3);
    }


    @Override
    public void dispose() {
        // Sensor callbacks stop before the world and graphics are torn down.
        mManager.unregisterListener(this);
        world.dispose();
        batch.dispose();
        box2DDebugRenderer.dispose();
        background.dispose();
        // Templates and per-body sprites each hold their own textures; nulled slots are skipped.
        for (Fruit fruit : fruitTextures) {
            fruit.getSprite().getTexture().dispose();
        }
        for (Sprite sprite : sprites) {
            if (sprite != null) {
                sprite.getTexture().dispose();
            }
        }
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public boolean keyDown(int keycode) {
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        touchScreen(screenX, screenY);
        // Returning false leaves the touch unhandled for other processors.
        return false;
    }

    private void touchScreen(int screenX, int screenY) {
        // The pick ray turns screen pixels into world coordinates; only its x is used.
        Ray ray = camera.getPickRay(screenX, screenY);
        worldLock.lock();
        createBody(ray);
        worldLock.unlock();
    }

    private void createBody(Ray ray) {
        BodyDef circleBodyDef = new BodyDef();
        circleBodyDef.type = BodyDef.BodyType.DynamicBody;
        circleBodyDef.position.x = ray.origin.x;
        // Every drop starts at 80% of the view height, 5.2 on a 6.5-unit view, whatever y was
        // touched.
        circleBodyDef.position.y = viewportHeight - (viewportHeight * 0.2f);
        Body circleBody = world.createBody(circleBodyDef);
        Fruit fruit = new Fruit(next.getSprite().getTexture(), next.level);
        circleBody.setUserData(fruit);
        // next.level - 1 picks the image of the level being dropped.
        sprites.add(new Sprite(new Texture(Gdx.files.internal(texturePath.get(next.level - 1)))));
        fruit.setIndex(sprites.size);
        CircleShape circleShape = new CircleShape();
        // The radius comes from the template sprite, with the same divide-by-406 scale as merged
        // fruits.
        float width = (next.getSprite().getWidth() * 1f * (viewportWidth / 406 / 3)) / 2;
        circleShape.setRadius(width);
        FixtureDef circleFixtureDef = new FixtureDef();
        circleFixtureDef.restitution=0.4f;
        circleFixtureDef.shape = circleShape;
        circleBody.createFixture(circleFixtureDef);
        circleShape.dispose();
        if (soundDrop != null) {
            soundDrop.play();
        }
        Log.d("xxx", "create body "+next.level);
        // The next drop is a random template at index 0 to 4, that is, level 1 to 5.
        next = fruitTextures.get(new Random().nextInt(5));
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }


    /**
     * Accelerometer events arrive here at UI rate and change nothing, so world gravity stays (0,
     * -10).
     */
    @Override
    public void onSensorChanged(SensorEvent event) {

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

}
