/*
 * Runs a libGDX live-wallpaper preview in which a LiquidFun particle fluid falls inside a walled
 * box sized to the screen, drawn over a background texture with a ripple effect. The constructor
 * fixes how accelerometer axes map to world gravity and registers for sensor events; create() then
 * builds the batches, textures, camera, physics world and walls, in that order. Each render() call
 * draws ripples, spawns one particle near the top, copies particle positions out of the native
 * system, draws a sprite per particle and steps the world. mWorldLock serialises world access
 * between rendering, particle creation and sensor-driven gravity updates.
 */
package com.lorvolia.water;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLES20;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.utils.Array;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.fpl.liquidfun.Body;
import com.google.fpl.liquidfun.BodyDef;
import com.google.fpl.liquidfun.BodyType;
import com.google.fpl.liquidfun.FixtureDef;
import com.google.fpl.liquidfun.ParticleDef;
import com.google.fpl.liquidfun.ParticleGroup;
import com.google.fpl.liquidfun.ParticleGroupDef;
import com.google.fpl.liquidfun.ParticleSystem;
import com.google.fpl.liquidfun.ParticleSystemDef;
import com.google.fpl.liquidfun.PolygonShape;
import com.google.fpl.liquidfun.Vec2;
import com.google.fpl.liquidfun.World;
import com.google.fpl.liquidfunpaint.util.FileHelper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Random;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class LibGdxAppPreviewTest implements ApplicationListener, InputProcessor, SensorEventListener {
    OrthographicCamera camera;
    SpriteBatch spriteBatch;
    SpriteBatch particleBatch;

    SpriteBatch wallBatch;
    SpriteBatch batch;
    /**
     * Guards nothing in the shown code; world access is serialised by mWorldLock instead.
     */
    private Lock particleTextureLock = new ReentrantLock();
    private Lock mWorldLock = new ReentrantLock();

    private static final float GRAVITY = 10.0f;
    /**
     * Unit gravity direction scaled by GRAVITY, chosen from display rotation so tilt maps to
     * screen axes; exactly one component is non-zero after construction.
     */
    private final float[] mGravityVec = new float[2];

    /**
     * Width of the visible world in physics units; the height is derived from the screen aspect
     * ratio in create().
     */
    float viewportWidth = 5;
    float viewportHeight = 0;

    float wallThickness = .01f;
    /**
     * Sprite edge as a fraction of viewportWidth; particle radius is also derived from it.
     */
    float spriteSize = .0331f;

    boolean showBall = true;
    boolean showWater = true;

    Texture particleTexture, wallTexture, background;


    /**
     * Static, so the last path seen survives across instances; resize() overwrites it with the
     * preview path or the stored wallpaper path.
     */
    public static String lastBackgroundUrl = null;

    Array<Sprite> sprites = new Array<Sprite>();

    Sprite backgroundSprite;

    ParticleSystem particleSystem;
    World world;

    static {
        // Native libraries must be loaded before any LiquidFun object is built, so this runs once
        // at class initialisation.
        System.loadLibrary("liquidfun");
        System.loadLibrary("liquidfun_jni");
    }

    ParticleGroup mParticleGroup;
    private ByteBuffer mParticlePositionBuffer;
    private ByteBuffer mParticleColorBuffer;
    private ByteBuffer mParticleWeightBuffer;


    Context application;
    String videoUri;
    float elapsedSeconds = 0;
    /**
     * Count from the end of the previous world step; render() copies and draws this many particles
     * before stepping again.
     */
    int particleCount = 0;
    int xTouchDown = 0;
    int yTouchDown = 0;
    private SensorManager mManager;
    private Sensor mAccelerometer;
    WaterRipples waterRipples;

    /**
     * Must run on a thread with a Context able to return window and sensor services; registers
     * this object as a listener that dispose() later removes.
     */
    public LibGdxAppPreviewTest(Context application, String videoUri) {
        this.application = application;
        this.videoUri = videoUri;

        refreshBallStatus();

        WindowManager wm = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
        int rotation = wm.getDefaultDisplay().getRotation();
        // map the accelerometer axes to world gravity for the current display rotation
        switch (rotation) {
            // Worked example: in ROTATION_0 the vector is (-10, 0), so onSensorChanged computes
            // gravity (-10x, -10y); a phone held upright reading y of about 9.8 gets world gravity
            // of about -98 on y.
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
        mManager = (SensorManager) application.getSystemService(Context.SENSOR_SERVICE);
        mAccelerometer = mManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
        loadLastBackgroundUrl();

    }


    /**
     * Keeps any earlier value when the stored wallpaper string is empty, so an empty preference
     * never clears lastBackgroundUrl.
     */
    private void loadLastBackgroundUrl() {
        SharedPreferences prefs = application.getSharedPreferences("WP_CONFIG", Context.MODE_PRIVATE);
        if (!TextUtils.isEmpty(prefs.getString("STATIC_WP", ""))) {
            lastBackgroundUrl = prefs.getString("STATIC_WP", "");
        }
    }

    @Override
    public void create() {
        ShaderProgram shader = new ShaderProgram(FileHelper.loadAsset(application.getAssets(), "vertex.glsl"), FileHelper.loadAsset(application.getAssets(), "fragment.glsl"));

        spriteBatch = new SpriteBatch();
        // Sized for 5000 sprites, the same cap set on the particle system, and tied to the custom
        // shader that dispose() frees separately.
        particleBatch = new SpriteBatch(5000, shader);
        wallBatch = new SpriteBatch();
        Gdx.input.setInputProcessor(this);
        particleTexture = new Texture(Gdx.files.internal("fruit/11.png"));
        wallTexture = new Texture(Gdx.files.internal("particle/apple.png"));


        SharedPreferences prefs = application.getSharedPreferences("WP_CONFIG", Context.MODE_PRIVATE);


        // Preview path wins; the saved wallpaper path is the fallback, and here the result is only
        // used in the crash log message.
        String finalPath = prefs.getString("STATIC_WP_PREVIEW", "");

        if (TextUtils.isEmpty(finalPath)) {
            finalPath = prefs.getString("STATIC_WP", "");
        }

        try {
            background = new Texture(Gdx.files.internal("intern.jpeg"));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log("读取图片错误 " + e.getMessage() + "\n路径：" + finalPath);
            background = new Texture(Gdx.files.internal("intern.jpeg"));
        }


        background.setWrap(Texture.TextureWrap.ClampToEdge, Texture.TextureWrap.ClampToEdge);
        TextureRegion region = new TextureRegion(background);
        region.setRegion(0, 0, background.getWidth(), background.getHeight());
        backgroundSprite = new Sprite();
        backgroundSprite.setRegion(region);


        // Worked example: a 1080x2340 screen gives 5 * 2340/1080 ≈ 10.83 world units of height.
        viewportHeight = viewportWidth * ((float) Gdx.graphics.getHeight() / Gdx.graphics.getWidth());

        camera = new OrthographicCamera(viewportWidth, viewportHeight);
        // Centring the camera on half the viewport puts world (0,0) at the bottom-left corner,
        // where createWorld places the ground and left wall.
        camera.position.set(camera.viewportWidth / 2, camera.viewportHeight / 2, 0);
        camera.update();

        // initWorld must come first because createWorld adds bodies to the world it creates and
        // uses the viewport height set above.
        initWorld();
        createWorld();
    }

    @Override
    public void render() {
        // clear the screen with white. The
        // arguments to glClearColor are the red, green
        // blue and alpha component in the range [0,1]
        // of the color to be used to clear the screen.
        Gdx.gl.glClearColor(1, 1, 1, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT | GL20.GL_STENCIL_BUFFER_BIT);


        float deltaTime = Gdx.graphics.getDeltaTime();
        elapsedSeconds += deltaTime;

        // Wraps the accumulator back to zero once it passes 0.04 s (one frame at 25 fps).
        if (elapsedSeconds > 1f / 25)
            elapsedSeconds = 0;

        GL20 gl = Gdx.gl20;
        // waterRipples only exists after resize(), so ripples are skipped on frames before the
        // first resize.
        if (waterRipples != null && background != null) {
            gl.glActiveTexture(GLES20.GL_TEXTURE0);
            gl.glEnable(GL20.GL_TEXTURE_2D);
            background.bind(0);
            waterRipples.render(camera, true);
        }

        // One particle is emitted per frame until 4000, which stays under the 5000 maximum set in
        // initWorld, while balls are shown.
        if (showBall && particleSystem.getParticleCount() < 4000) {


            int randomX = 0, randomY = 0;

            if (Gdx.graphics != null && Gdx.graphics.getWidth() != 0) {
                Random random = new Random();
                randomX = random.nextInt((int) (Gdx.graphics.getWidth() * 0.9));
                // Worked example: a 1080-pixel-wide screen gives (int)(10.8) * 5 = 50 pixels down
                // from the top edge in screen coordinates, so new particles appear near the top
                // wall; randomX covers the left 90% of the width.
                randomY = (int) (wallThickness * Gdx.graphics.getWidth()) * 5;
            } else {
                Random random = new Random();
                randomX = random.nextInt(320);
                randomY = 50;
            }

            addParticle(randomX, randomY);
        }
        camera.update();
        spriteBatch.setProjectionMatrix(camera.combined);
        particleBatch.setProjectionMatrix(camera.combined);
        wallBatch.setProjectionMatrix(camera.combined);
        // let the camera move and get its new combined
        // projection matrix, then set the projection matrix of
        // the sprite batch for rendering.

        // Clear color: transparent black.
        gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        // Held through the copy, draw and step so sensor callbacks and touch-driven addParticle
        // cannot change the world mid-frame.
        mWorldLock.lock();

        // Rewinding resets the buffers' positions so each frame's copy starts writing at byte 0.
        mParticlePositionBuffer.rewind();
        mParticleColorBuffer.rewind();
        mParticleWeightBuffer.rewind();
        // copy particle positions into the direct buffer
        particleSystem.copyPositionBuffer(mParticleGroup.getBufferIndex(), particleCount,
                mParticlePositionBuffer);

        GLES20.glDrawArrays(GLES20.GL_POINTS, mParticleGroup.getBufferIndex(), particleCount);

        // move all particles into a one-dimension float array
        FloatBuffer floatBuffer = mParticlePositionBuffer.asFloatBuffer();
        // The array always holds 10000 floats (the whole 40000-byte buffer); the loop below
        // visits only the particleCount slots just copied.
        float[] particlePositions = new float[floatBuffer.limit()];
        floatBuffer.get(particlePositions);


        spriteBatch.begin();
        // Worked example: 0.0331 * 5 = 0.1655 world units per side, drawn with each particle
        // position as the sprite's lower-left corner.
        float size = spriteSize * viewportWidth;
        for (int i = 0; i < particleCount * 2; i += 2) {
            spriteBatch.draw(particleTexture, particlePositions[i], particlePositions[i + 1],
                    size, size);
        }

        spriteBatch.end();


        // Uses a fixed 1/60 s step regardless of frame delta, with 6 velocity, 2 position and 5
        // particle iterations.
        world.step(1f / 60f, 6, 2, 5);

        // Read after stepping so the next frame copies exactly the particles that exist now.
        particleCount = particleSystem.getParticleCount();
        mWorldLock.unlock();

        gl.glFlush();
    }

    /**
     * Converts screen pixels (y down) to world coordinates through the camera pick ray; the lock
     * is reentrant, so calling this from the render thread while it holds the lock would not
     * deadlock.
     */
    private void addParticle(int x, int y) {
        mWorldLock.lock();
        Ray pickRay = camera.getPickRay(x, y);
        ParticleDef particleDef = new ParticleDef();
        particleDef.setGroup(mParticleGroup);
        // Particles are removed by the system after 10 seconds, which keeps the count from staying
        // at the 4000 emission limit.
        particleDef.setLifetime(10f);
        particleDef.setPosition(pickRay.origin.x, pickRay.origin.y);
        particleSystem.createParticle(particleDef);
        mWorldLock.unlock();
    }


    /**
     * Ignores the screen size and returns the viewport in x and y with z of 0; it never returns
     * null.
     */
    private Vector3 resetCamera(int w, int h) {
        return new Vector3(viewportWidth, viewportHeight, 0);
    }

    /**
     * World starts with zero gravity; tilt gravity arrives only through onSensorChanged.
     */
    private void initWorld() {
        world = new World(0f, 0f);

        ParticleSystemDef particleSystemDef = new ParticleSystemDef();
        particleSystemDef.setViscousStrength(20f);
        particleSystemDef.setRepulsiveStrength(10.2f);
        particleSystem = world.createParticleSystem(particleSystemDef);
        particleSystem.setMaxParticleCount(5000);
        // particle radius
        particleSystem.setRadius((spriteSize / 1.45f) * viewportWidth);
        particleSystem.setDamping(1.0f);

        // direct buffers shared with the native particle system
        mParticlePositionBuffer = ByteBuffer.allocateDirect(40000)
                .order(ByteOrder.nativeOrder());
        // Both sized for 5000 particles at 4 bytes each; only rewound in this code.
        mParticleColorBuffer = ByteBuffer.allocateDirect(20000)
                .order(ByteOrder.nativeOrder());
        mParticleWeightBuffer = ByteBuffer.allocateDirect(20000)
                .order(ByteOrder.nativeOrder());

        ParticleGroupDef particleGroupDef = new ParticleGroupDef();
        particleGroupDef.setGroupFlags(32L);
        particleGroupDef.setLinearVelocity(new Vec2(0, 0));
        mParticleGroup = particleSystem.createParticleGroup(particleGroupDef);


    }

    /**
     * setAsBox takes half-extents, so each box reaches twice its given size around its position;
     * e.g. the ground centred at (0, -0.01) spans x from -5 to 5 and y from -0.02 to 0.
     */
    private void createWorld() {
        BodyDef groundBodyDef = new BodyDef();
        groundBodyDef.setType(BodyType.staticBody);
        groundBodyDef.setPosition(new Vec2(0, 0 - wallThickness));
        Body groundBody = world.createBody(groundBodyDef);
        PolygonShape groundBox = new PolygonShape();
        groundBox.setAsBox(viewportWidth, wallThickness);
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.setShape(groundBox);
        groundBody.createFixture(fixtureDef);
        // The fixture keeps its own copy of the shape, so the native shape can be freed right
        // after createFixture.
        groundBox.delete();

        BodyDef leftBodyDef = new BodyDef();
        leftBodyDef.setType(BodyType.staticBody);
        leftBodyDef.setPosition(new Vec2(0, 0));
        Body leftBody = world.createBody(leftBodyDef);
        PolygonShape leftRightBox = new PolygonShape();
        leftRightBox.setAsBox(wallThickness, viewportHeight);
        FixtureDef fixtureDef2 = new FixtureDef();
        fixtureDef2.setShape(leftRightBox);
        leftBody.createFixture(fixtureDef2);
        leftRightBox.delete();

        BodyDef rightBodyDef = new BodyDef();
        rightBodyDef.setType(BodyType.staticBody);
        // Centred at x 4.99 with half-width 0.01, the right wall covers x 4.98 to 5.0 at the right
        // edge of the view.
        rightBodyDef.setPosition(new Vec2(viewportWidth - wallThickness, 0));
        Body rightBody = world.createBody(rightBodyDef);
        PolygonShape rightRightBox = new PolygonShape();
        rightRightBox.setAsBox(wallThickness, viewportHeight);
        FixtureDef fixtureDef3 = new FixtureDef();
        fixtureDef3.setShape(rightRightBox);
        rightBody.createFixture(fixtureDef3);
        rightRightBox.delete();


        BodyDef topBodyDef = new BodyDef();
        topBodyDef.setType(BodyType.staticBody);
        // Spans y from viewportHeight - 0.02 up to viewportHeight, closing the box so particles
        // cannot leave through the top.
        topBodyDef.setPosition(new Vec2(0, viewportHeight -wallThickness));
        Body topBody = world.createBody(topBodyDef);
        PolygonShape topShape = new PolygonShape();
        topShape.setAsBox(viewportWidth, wallThickness);
        FixtureDef fixtureDef4 = new FixtureDef();
        fixtureDef4.setShape(topShape);
        topBody.createFixture(fixtureDef4);
        topShape.delete();
    }


    @Override
    public void resize(int width, int height) {

        SharedPreferences prefs = application.getSharedPreferences("WP_CONFIG", Context.MODE_PRIVATE);


        String finalPath = prefs.getString("STATIC_WP_PREVIEW", "");

        if (TextUtils.isEmpty(finalPath)) {
            finalPath = prefs.getString("STATIC_WP", "");
        }

        // Updates the shared static path on every resize, even when no texture is reloaded.
        lastBackgroundUrl = finalPath;

        if (background != null) {
            Log.d("xxx", "reset background texture " + finalPath);
            // The old texture is freed before loading the new one; the ripple effect below is
            // rebuilt so it never keeps the disposed texture.
            background.dispose();
            try {
                // Loads from an absolute file path; on any failure the bundled image is used so
                // background is never left disposed.
                background = new Texture(Gdx.files.absolute(finalPath));
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().log("读取图片错误 " + e.getMessage() + "\n路径：" + finalPath);
                background = new Texture(Gdx.files.internal("intern.jpeg"));
            }

        }

        GLES20.glViewport(0, 0, width, height);
        camera.position.set(camera.viewportWidth / 2, camera.viewportHeight / 2, 0);
        camera.update();
        if (camera != null) {
            Vector3 c = resetCamera(width, height);
            if (c == null) {
                return;
            }
            // Worked example: with viewport 5 by 10.83 the short casts give 5 and 10, and z is 0.
            waterRipples = new WaterRipples(c.z, 0, 0, (short) c.x, (short) c.y, background);
        }
    }

    @Override
    public void pause() {
        Log.d("xxx", "Gdx Pause");
        refreshBallStatus();
    }

    @Override
    public void resume() {
        Log.d("xxx", "Gdx resume");
        refreshBallStatus();
    }

    @Override
    public void dispose() {
        // Dispose textures and sprite batches.
        if (background != null)
            background.dispose();

        if (batch != null)
            batch.dispose();

        if (particleTexture != null)
            particleTexture.dispose();
        if (particleBatch != null) {
            // A SpriteBatch built with a caller-supplied shader does not free it, so the shader is
            // disposed here explicitly.
            particleBatch.getShader().dispose();
            particleBatch.dispose();
        }
        spriteBatch.dispose();
        wallBatch.dispose();
        wallTexture.dispose();
        // Stops accelerometer callbacks before the world is deleted, since onSensorChanged would
        // otherwise call into a freed world.
        mManager.unregisterListener(this);
        world.delete();
    }

    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        // Only the first finger's position is recorded; other pointers are ignored.
        if (pointer == 0) {
            xTouchDown = x;
            yTouchDown = y;
        }
        return false;
    }


    public void previewBall(String previewPath) {

    }

    public void changeBall(boolean isOpen) {

        // Turning balls off stops both per-frame emission in render() and drag-spawned particles;
        // existing particles stay until their lifetime ends.
        showBall = isOpen;
        if (!showBall) {
            sprites.clear();
        }
    }

    public void changeWater(boolean isOpen) {
        showWater = isOpen;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            float x = event.values[0];
            float y = event.values[1];
            if (world != null) {
                mWorldLock.lock();
                // Rotates the accelerometer (x, y) by mGravityVec, i.e. gravity = (gx*x - gy*y,
                // gy*x + gx*y); with ROTATION_90's (0, -10) this gives (10y, -10x).
                world.setGravity(mGravityVec[0] * x - mGravityVec[1] * y, mGravityVec[1] * x + mGravityVec[0] * y);
                mWorldLock.unlock();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public boolean keyTyped(char character) {
        // All input handlers return false so events are never marked as consumed.
        return false;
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
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    @Override
    public boolean touchDragged(int x, int y, int pointer) {

        if (showWater) {

        }
        if (showBall) {
            // Each drag event adds one particle under the finger, even beyond the 4000 count that
            // stops automatic emission.
            addParticle(x, y);
        }

        return false;
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        return false;
    }

    private void refreshBallStatus() {

    }
}
