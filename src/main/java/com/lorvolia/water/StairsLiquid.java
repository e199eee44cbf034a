/*
 * Runs a LiquidFun water simulation inside a libGDX ApplicationListener on Android. Particles are
 * spawned once per frame near the top-right of the screen and fall onto stair-shaped fixtures
 * inside a boxed play area. A circle at the bottom-right corner deletes them. Gravity follows the
 * accelerometer, mapped through the display rotation captured in the constructor. The static
 * initializer loads the native libraries before any LiquidFun object exists, and create() must run
 * before render(), because the world, camera and removal circle are built there; touchUp()
 * rebuilds the stair body from the parsed stair list.
 */
package com.lorvolia.water;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLES20;
import android.view.Surface;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.google.fpl.liquidfun.Body;
import com.google.fpl.liquidfun.BodyDef;
import com.google.fpl.liquidfun.BodyType;
import com.google.fpl.liquidfun.CircleShape;
import com.google.fpl.liquidfun.ParticleDef;
import com.google.fpl.liquidfun.ParticleGroup;
import com.google.fpl.liquidfun.ParticleGroupDef;
import com.google.fpl.liquidfun.ParticleSystem;
import com.google.fpl.liquidfun.ParticleSystemDef;
import com.google.fpl.liquidfun.PolygonShape;
import com.google.fpl.liquidfun.Transform;
import com.google.fpl.liquidfun.Vec2;
import com.google.fpl.liquidfun.World;
import com.google.fpl.liquidfunpaint.util.FileHelper;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * 发动态链接库 jni调用液态引擎
 */
public class StairsLiquid implements ApplicationListener, InputProcessor, SensorEventListener {


    /**
     * Gravity magnitude; it sets the initial world gravity and scales each accelerometer reading
     * in onSensorChanged.
     */
    private static final float GRAVITY = 10;

    /**
     * Identity transform passed to destroyParticlesInShape, so the removal circle is read in plain
     * world coordinates.
     */
    static final Transform MAT_IDENTITY;

    static {
        // Both native libraries must be loaded before the Transform below, since its methods call
        // into JNI.
        System.loadLibrary("liquidfun");
        System.loadLibrary("liquidfun_jni");
        MAT_IDENTITY = new Transform();
        MAT_IDENTITY.setIdentity();
    }

    /**
     * Static, so every instance shares this one camera; create() replaces it.
     */
    static OrthographicCamera camera;
    Sprite background;
    SpriteBatch batch;
    SpriteBatch spriteBatch;
    SpriteBatch wallBatch;
    Texture wallTexture;
    Sprite wallSprite;
    SpriteBatch particleBatch;   // 雪花精灵批量
    Texture particleTexture;     // 雪花纹理
    ShaderProgram shaderProgram;

    private SensorManager mManager;       // 传感器管理器
    private Sensor mAccelerometer;
    /**
     * Rotation-dependent factor (x, y) that onSensorChanged multiplies, as a complex number, with
     * the accelerometer's x and y; only one component is ever nonzero.
     */
    private final float[] mGravityVec = new float[2];

    /**
     * Direct, native-ordered buffers sized for MAX_PARTICLES, so the native particle system can
     * copy straight into them.
     */
    private ByteBuffer mParticlePositionBuffer;
    private ByteBuffer mParticleColorBuffer;
    private ByteBuffer mParticleWeightBuffer;

    World world;
    Body wallBody;  // 墙身体
    ParticleGroup mParticleGroup;
    ParticleSystem particleSystem;

    /**
     * World units across the screen; the camera and all walls are laid out against this width.
     */
    float viewportWidth = 5;
    /**
     * Filled in create() from the screen aspect ratio; it stays 0 until then, so createWorld must
     * not run earlier.
     */
    float viewportHeight = 0;
    /**
     * Used as a box half-extent, so each boundary wall is twice this thick.
     */
    float wallThickness = 0.01f;
    /**
     * Base size shared by the particle radius (twice this) and the drawn snowflake size (width
     * times this times 0.8).
     */
    float spriteSize = 0.0231f;
    CircleShape circleShape = null;

    /**
     * Starts empty and is replaced by the parsed JSON in createStairs; buildWalls and render both
     * iterate it.
     */
    List<Stair> stairs = new ArrayList<Stair>();

    float elapsedSeconds = 0;   // 已经过的秒数

    int particleFlag = 0;
    Context application;

    /**
     * One box fixture: hx and hy are half-extents, center is the box centre in world units, angle
     * is in radians as Box2D's setAsBox expects.
     */
    public static class Stair {
        public float hx;
        public float hy;
        public Vector2 center;
        public float angle;

        /**
         * No-argument constructor lets JSON.parseArray instantiate Stair before filling its public
         * fields.
         */
        public Stair() {
        }

        public Stair(float hx, float hy, Vector2 center, float angle) {
            this.hx = hx;
            this.hy = hy;
            this.center = center;
            this.angle = angle;
        }

    }

    /**
     * Runs before create(), so only the gravity mapping and sensor are set up here; events that
     * arrive before the world exists are ignored in onSensorChanged.
     */
    public StairsLiquid(Context context) {
        this.application = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int windowRotation = windowManager.getDefaultDisplay().getRotation();
        // Picks the factor so device-frame acceleration turns into screen-frame gravity; with
        // ROTATION_0 the factor is (-10, 0), so a reading (0, 9.8) becomes gravity (0, -98).
        switch (windowRotation) {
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
        // 传感器初始化, 监听加速器
        mManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mAccelerometer = mManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Registered here and again in resume(); pause() unregisters it.
        mManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public void create() {
        // Order matters: viewportHeight is derived before the camera and the world walls use it,
        // and initWorld must create the world before createWorld and createStairs add bodies.
        shaderProgram = new ShaderProgram(FileHelper.loadAsset(application.getAssets(), "vertex.glsl"),
                FileHelper.loadAsset(application.getAssets(), "fragment.glsl"));
        spriteBatch = new SpriteBatch();
        // Sized to MAX_PARTICLES sprites and drawn with the custom shader.
        particleBatch = new SpriteBatch(MAX_PARTICLES, shaderProgram);
        wallBatch = new SpriteBatch();
        Gdx.input.setInputProcessor(this);
        particleTexture = new Texture(Gdx.files.internal("balls/snow.png"));
        // 设置背景
        Texture bgTexture = new Texture(Gdx.files.internal("particle/850826.jpg"));
        background = new Sprite(bgTexture);
        // 墙壁
        wallTexture = new Texture(Gdx.files.internal("particle/w1.png"));
        wallTexture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
        wallSprite = new Sprite(wallTexture);
        // Keeps the screen aspect ratio; for a 1080x1920 screen this is 5 * 1920 / 1080 = 8.889.
        viewportHeight = viewportWidth * ((float) Gdx.graphics.getHeight() / Gdx.graphics.getWidth());
        camera = new OrthographicCamera(viewportWidth, viewportHeight);
        // Centring on half the viewport puts world (0, 0) at the bottom-left corner of the screen.
        camera.position.set(camera.viewportWidth / 2, camera.viewportHeight / 2, 0);
        camera.update();
        particleBatch.setProjectionMatrix(camera.combined);
        initWorld();
        createWorld();
        createStairs();
        // Removal zone of radius 0.5 centred on (viewportWidth, 0), the bottom-right corner;
        // render() deletes any particle inside it every frame.
        circleShape = new CircleShape();
        circleShape.setPosition(viewportWidth, 0f);
        circleShape.setRadius(0.5f);

    }

    private void createStairs() {
        // Thirteen boxes: a floor at y = 0, nine shelves at y = 1 to 9 that alternate between x =
        // 3.33 and x = 1.67, each 3.33 wide, then two tall side posts and a top bar.
        String val = "[{\"angle\":0.0,\"center\":{\"unit\":false,\"x\":2.5,\"y\":0.0,\"zero\":false},\"hx\":5.0,\"hy\":0.03},{\"angle\":0.0,\"center\":{\"unit\":false,\"x\":3.3333335,\"y\":1.0,\"zero\":false},\"hx\":1.6666666,\"hy\":0.03},{\"angle\":0.0,\"center\":{\"unit\":false,\"x\":1.6666666,\"y\":2.0,\"zero\":false},\"hx\":1.6666666,\"hy\":0.03},{\"angle\":0.0,\"center\":{\"unit\":false,\"x\":3.3333335,\"y\":3.0,\"zero\":false},\"hx\":1.6666666,\"hy\":0.03},{\"angle\":0.0,\"center\":{\"unit\":false,\"x\":1.6666666,\"y\":4.0,\"zero\":false},\"hx\":1.6666666,\"hy\":0.03},{\"angle\":0.0,\"center\":{\"unit\":false,\"x\":3.3333335,\"y\":5.0,\"zero\":false},\"hx\":1.6666666,\"hy\":0.03},{\"angle\":0.0,\"center\":{\"unit\":false,\"x\":1.6666666,\"y\":6.0,\"zero\":false},\"hx\":1.6666666,\"hy\":0.03},{\"angle\":0.0,\"center\":{\"unit\":false,\"x\":3.3333335,\"y\":7.0,\"zero\":false},\"hx\":1.6666666,\"hy\":0.03},{\"angle\":0.0,\"center\":{\"unit\":false,\"x\":1.6666666,\"y\":8.0,\"zero\":false},\"hx\":1.6666666,\"hy\":0.03},{\"angle\":0.0,\"center\":{\"unit\":false,\"x\":3.3333335,\"y\":9.0,\"zero\":false},\"hx\":1.6666666,\"hy\":0.03},{\"angle\":0.0,\"center\":{\"unit\":false,\"x\":0.03,\"y\":0.0,\"zero\":false},\"hx\":0.03,\"hy\":10.0},{\"angle\":0.0,\"center\":{\"unit\":false,\"x\":4.97,\"y\":1.0,\"zero\":false},\"hx\":0.03,\"hy\":10.0},{\"angle\":0.0,\"center\":{\"unit\":false,\"x\":2.5,\"y\":9.97,\"zero\":false},\"hx\":5.0,\"hy\":0.03}]";
        stairs = JSON.parseArray(val, Stair.class);
        buildWalls();
    }

    /**
     * Any existing stair body is destroyed and recreated, so repeated calls never stack duplicate
     * fixtures.
     */
    private void buildWalls() {
        if (wallBody == null) {
            BodyDef bodyDef = new BodyDef();
            wallBody = world.createBody(bodyDef);
        } else {
            world.destroyBody(wallBody);
            wallBody = world.createBody(new BodyDef());
        }
        // One shape is reused for every box; each createFixture call takes the shape's current
        // geometry, and delete() then frees the native shape.
        PolygonShape polygonShape = new PolygonShape();
        for (Stair stair : stairs) {
            polygonShape.setAsBox(stair.hx, stair.hy, stair.center.x, stair.center.y, stair.angle);
            // Density 0, since the body uses a default BodyDef and is therefore static.
            wallBody.createFixture(polygonShape, 0f);
        }
        polygonShape.delete();
    }

    private Vector3 resetCamera(int width, int height) {
        return new Vector3(viewportWidth, viewportHeight, 0);
    }

    /**
     * The particle system is created before the buffers and the group because the group is made
     * from it.
     */
    private void initWorld() {
        // Initial gravity points straight down, until the first accelerometer event overrides it.
        world = new World(0, -GRAVITY);
        // Particle system
        initParticleSystem();
        // Per particle: 2 floats of 4 bytes for position, 4 bytes for colour and 4 bytes for
        // weight; 5000 particles need 40000 bytes of positions.
        mParticlePositionBuffer = ByteBuffer.allocateDirect(MAX_PARTICLES * 2 * 4).order(ByteOrder.nativeOrder());
        mParticleColorBuffer = ByteBuffer.allocateDirect(MAX_PARTICLES * 1 * 4).order(ByteOrder.nativeOrder());
        mParticleWeightBuffer = ByteBuffer.allocateDirect(MAX_PARTICLES * 1 * 4).order(ByteOrder.nativeOrder());
        // Particle group definition
        ParticleGroupDef particleGroupDef = new ParticleGroupDef();
        particleGroupDef.setFlags(4L);
        particleGroupDef.setGroupFlags(4L);
        particleGroupDef.setLinearVelocity(new Vec2(0.0f, 0.0f));

        // The group is created with zero initial velocity.
        mParticleGroup = particleSystem.createParticleGroup(particleGroupDef);
    }

    private void initParticleSystem() {
        ParticleSystemDef particleSystemDef = new ParticleSystemDef();
        // Deletes any earlier system first, so calling this again replaces the system instead of
        // adding a second one.
        if (particleSystem != null) {
            particleSystem.delete();
        }
        particleSystem = world.createParticleSystem(particleSystemDef);
        particleSystem.setMaxParticleCount(MAX_PARTICLES);
        // Radius 0.0231 * 2 = 0.0462 world units.
        particleSystem.setRadius(spriteSize * 2f);
        particleSystem.setDamping(0.2f);
    }


    /**
     * 创建世界
     */
    private void createWorld() {
        // Kinematic body holding the four boundary boxes around the visible area.
        BodyDef groundBodyDef = new BodyDef();
        groundBodyDef.setType(BodyType.kinematicBody);
        Body groundBody = world.createBody(groundBodyDef);
        PolygonShape polygonShape = new PolygonShape();
        // 左墙
        float w = wallThickness, h = viewportHeight;
        // Centred on x = 0 with half-height equal to the full viewport height, so the wall extends
        // half a screen beyond the bottom and the top.
        polygonShape.setAsBox(w, h, 0, h / 2f, 0);
        groundBody.createFixture(polygonShape, 0.0f);
        // 下墙
        w = viewportWidth;
        h = wallThickness;
        polygonShape.setAsBox(w, h, w / 2f, 0, 0);
        groundBody.createFixture(polygonShape, 0.0f);
        // 右墙
        w = wallThickness;
        h = viewportHeight;
        // Centre at viewportWidth - 0.02, so the right wall's outer face lies on the screen edge
        // at 5.
        polygonShape.setAsBox(w, h, viewportWidth - 2 * wallThickness, h / 2f, 0);
        groundBody.createFixture(polygonShape, 0.0f);
        // 上墙
        w = viewportWidth;
        h = wallThickness;
        // Centred on y = viewportHeight, so half of the top wall sits above the screen.
        polygonShape.setAsBox(w, h, w / 2f, viewportHeight, 0);
        groundBody.createFixture(polygonShape, 0.0f);
        polygonShape.delete();

    }

    /**
     * Resets the GL viewport to the new surface and recentres the camera; viewportHeight and the
     * walls keep the size computed in create().
     */
    @Override
    public void resize(int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        camera.position.set(camera.viewportWidth / 2, camera.viewportHeight / 2, 0);
        camera.update();
    }

    @Override
    public void render() {
        // 清屏，否则会残影
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // Fixed 1/60 s step with 6 velocity, 5 position and 5 particle iterations, independent of
        // the real frame time.
        world.step(1f / 60f, 6, 5, 5);
        camera.update();
        // 画背景和台阶
        spriteBatch.setProjectionMatrix(camera.combined);
        spriteBatch.begin();
        // The background is stretched over the whole viewport and drawn first, so stairs and
        // particles appear on top of it.
        spriteBatch.draw(background, 0, 0, viewportWidth, viewportHeight);   // 画背景
        for (Stair stair : stairs) {
            // Drawn from the fixture's centre line upward, 2*hx wide and 1.5*hy tall.
            spriteBatch.draw(wallTexture, stair.center.x - stair.hx, stair.center.y, stair.hx * 2, stair.hy * 1.5f);
        }
        spriteBatch.end();


        // 处理粒子
        int particleCount = particleSystem.getParticleCount();
        // Copies x,y pairs for the live particles only; the rest of the buffer keeps older data.
        particleSystem.copyPositionBuffer(0, particleCount, mParticlePositionBuffer);
        ((Buffer) mParticlePositionBuffer).position(0);
        FloatBuffer positionFloats = mParticlePositionBuffer.asFloatBuffer();
        // The array covers the whole buffer (MAX_PARTICLES * 2 = 10000 floats) and is allocated
        // again every frame.
        final float[] positions = new float[positionFloats.limit()];
        positionFloats.get(positions);

        spriteBatch.begin();
        // 多次画，是画雪花纹理
        for (int i = 0; i < particleCount * 2; i++) {
            // Only the particleCount pairs just copied are read. Pairs with either coordinate at
            // zero are not drawn, so neither is a particle sitting exactly on an axis.
            if (positions[i] != 0 && positions[i + 1] != 0) {
                // The particle position is used as the sprite's bottom-left corner; the size is 5
                // * 0.0231 * 0.8 = 0.0924 world units.
                spriteBatch.draw(particleTexture, positions[i], positions[i + 1], viewportWidth * spriteSize * 0.8f, viewportWidth * spriteSize * 0.8f);
            }
            // Together with the loop's own increment this advances two floats per pass, one
            // particle.
            i++;
        }
        spriteBatch.end();

        // Spawn point in screen pixels (y grows downward); on 1080x1920 it is (1026, 134), which
        // addParticle maps to world (4.75, 8.27).
        float ratio = 0.05f;
        // 右上角添加雪花
        addParticle((int) (Gdx.graphics.getWidth() * (1 - ratio)), (int) (Gdx.graphics.getHeight() * 0.07f));
        // 删除右下角圆形区域内的粒子
        particleSystem.destroyParticlesInShape(circleShape, MAT_IDENTITY);
    }


    /**
     * Returns false so the touch is not marked as handled.
     */
    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {

        // Recreates the stair body from the current list; the boundary walls built in createWorld
        // are untouched.
        buildWalls();

        return false;
    }


    @Override
    public void pause() {
        // Stops accelerometer updates while paused, so gravity stays at its last value.
        mManager.unregisterListener(this);
    }

    @Override
    public void resume() {
        mManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public void dispose() {
        // batch is null-checked because nothing in create() assigns it.
        if (batch != null) batch.dispose();
        if (particleTexture != null) particleTexture.dispose();
        if (particleBatch != null) particleBatch.dispose();
        spriteBatch.dispose();
        wallBatch.dispose();
        shaderProgram.dispose();
        wallTexture.dispose();
        background.getTexture().dispose();
        // Deleted last, after the GL resources, freeing the native world that owns the bodies and
        // the particle system.
        world.delete();
    }


    // INPUT PROCESSOR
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


    // SENSOR EVENT LISTENER

    @Override
    public void onSensorChanged(final SensorEvent event) {
        // Only x and y of the reading are used; z is ignored, since the simulation is 2D.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            float gx = event.values[0];
            float gy = event.values[1];
            // The sensor is registered in the constructor, so events can arrive before create()
            // has built the world.
            if (world != null) {
                // Complex product (factor.x + i factor.y)(gx + i gy); for ROTATION_90 the factor
                // (0, -10) gives gravity (10*gy, -10*gx).
                world.setGravity(mGravityVec[0] * gx - mGravityVec[1] * gy, mGravityVec[1] * gx
                        + mGravityVec[0] * gy);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Caps the particle system and sizes the GPU batch and the native copy buffers.
     */
    private static final int MAX_PARTICLES = 5000;

    /**
     * Creates one particle at rest at a screen point; the flags come from particleFlag, which
     * stays 0 in this code.
     */
    private void addParticle(int x, int y) {
        // Unprojects pixel coordinates through the camera; with an orthographic camera the ray
        // origin's x and y are the world point under that pixel.
        Ray rayInfo = camera.getPickRay(x, y);
        ParticleDef pd = new ParticleDef();
        pd.setFlags(particleFlag);
        pd.setVelocity(new Vec2(0.0f, 0.0f));
        pd.setPosition(rayInfo.origin.x, rayInfo.origin.y);
        particleSystem.createParticle(pd);

    }

}
