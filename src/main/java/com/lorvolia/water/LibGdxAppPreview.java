/*
 * Runs a LiquidFun particle simulation inside a box of four static walls and draws it with libGDX
 * over a background image that can ripple. Touches add ripples, and drags also add particles. The
 * accelerometer sets the world's gravity through a vector chosen from the display rotation.
 * Settings come from the "WP_CONFIG" preferences. create builds the textures, the camera and then
 * the world. resize reloads the background and rebuilds WaterRipples. render steps the world and
 * draws each particle as a sprite. Ball texture swaps requested from outside are held in a field
 * until render picks them up.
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

/**
 * One object takes the libGDX lifecycle, touch input and accelerometer callbacks, so all three
 * share the camera, world and particle system fields below.
 */
public class LibGdxAppPreview implements ApplicationListener, InputProcessor, SensorEventListener {

    /**
     * 上次加载过的背景图片地址
     */
    public static String lastBackgroundUrl = null;

    static {
        // The native libraries are loaded once when the class initialises, before any World or
        // ParticleSystem wrapper is built, because those wrappers call into them.
        System.loadLibrary("liquidfun");
        System.loadLibrary("liquidfun_jni");
    }

    /**
     * Scale from accelerometer reading to world gravity; a reading of 1 along an axis becomes a
     * gravity component of 10.
     */
    private static final float GRAVITY = 10;
    /**
     * Only one component is set to a non-zero value, which picks the rotation applied to the
     * accelerometer axes in onSensorChanged.
     */
    private final float[] mGravityVec = new float[2];
    SpriteBatch spriteBatch, particleBatch, wallBatch;
    Context application;
    WaterRipples waterRipples;

    Texture background;
    Texture particleTexture;
    Texture wallTexture;

    Sprite backgroundSprite;

    SpriteBatch batch;

    ParticleSystem particleSystem;
    OrthographicCamera camera;
    /**
     * World units: the view is 5 units wide, and create derives the height from the screen aspect
     * ratio.
     */
    float viewportWidth = 5;
    float viewportHeight = 0;
    float wallThickness = 0.01f;
    /**
     * A drawn particle is viewportWidth * spriteSize = 5 * 0.0131 = 0.0655 units wide, and the
     * physics radius is spriteSize * 3 = 0.0393 units.
     */
    float spriteSize = 0.0131f;

    private ByteBuffer mParticlePositionBuffer;
    private ByteBuffer mParticleColorBuffer;
    private ByteBuffer mParticleWeightBuffer;
    ParticleGroup mParticleGroup;

    private SensorManager mManager;
    private Sensor mAccelerometer;

    World world;

    boolean showBall = true;
    boolean showWater = true;

    float elapsedSeconds = 0;

    Array<Sprite> sprites = new Array<>();

    /**
     * Runs before create, so the world is still null when the first sensor events arrive;
     * onSensorChanged checks for this.
     */
    public LibGdxAppPreview(Context application, String uri) {
        this.application = application;
        videoUri = uri;

        refreshBallStatus();

        // Map the accelerometer axes to world gravity according to the display rotation
        switch (((WindowManager) application.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0: {
                mGravityVec[0] = -GRAVITY;
                break;
            }
            case Surface.ROTATION_90: {
                mGravityVec[1] = -GRAVITY;
                break;
            }
            case Surface.ROTATION_180: {
                mGravityVec[0] = GRAVITY;
                break;
            }
            case Surface.ROTATION_270: {
                mGravityVec[1] = GRAVITY;
                break;
            }
        }


        // The listener stays registered until pause or dispose removes it; resume registers it
        // again.
        mManager = (SensorManager) application.getSystemService(Context.SENSOR_SERVICE);

        mAccelerometer = mManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_UI);

        loadLastBackgroundUrl();
    }

    /**
     * The static value changes only when "STATIC_WP" holds a non-empty string, so an earlier value
     * survives an empty preference.
     */
    private void loadLastBackgroundUrl() {
        SharedPreferences preferences = application.getSharedPreferences("WP_CONFIG", Context.MODE_PRIVATE);
        String url = preferences.getString("STATIC_WP", "");
        if (!TextUtils.isEmpty(url)) {
            lastBackgroundUrl = preferences.getString("STATIC_WP", "");
        }

    }

    /**
     * Only the first pointer (index 0) updates these in touchDown.
     */
    int xTouchDown = 0;
    int yTouchDown = 0;

    /**
     * Each drag event adds a ripple when water is shown and one particle at the finger when balls
     * are shown. Returning false leaves the event marked as unhandled.
     */
    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        if (showWater && waterRipples != null) {
            waterRipples.touchScreen(camera, screenX, screenY);
        }

        if (showBall) {
            addParticle(screenX, screenY);
        }

        return false;
    }

    /**
     * A press makes a ripple but adds no particle; particles come only from drags and the spawn in
     * render.
     */
    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        if (showWater && waterRipples != null) {
            waterRipples.touchScreen(camera, screenX, screenY);
        }

        if (pointer == 0) {
            xTouchDown = screenX;
            yTouchDown = screenY;
        }

        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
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
    public boolean keyTyped(char character) {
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
     * Runs on the GL thread, so all textures, batches and shaders are made here. The camera must
     * exist before initWorld and createWorld, because the walls are sized from viewportHeight.
     */
    @Override
    public void create() {

        ShaderProgram shaderProgram = new ShaderProgram(
                FileHelper.loadAsset(application.getAssets(),
                        "vertex.glsl"),
                FileHelper.loadAsset(application.getAssets(),
                        "fragment.glsl"));

        spriteBatch = new SpriteBatch();
        // This batch uses the vertex and fragment shaders from assets and holds up to 5000
        // sprites.
        particleBatch = new SpriteBatch(5000, shaderProgram);
        wallBatch = new SpriteBatch();

        Gdx.input.setInputProcessor(this);

        // The ball image is an internal asset path stored under "BALLNAME", with a default when
        // none is saved.
        particleTexture = new Texture(Gdx.files.internal(application.getSharedPreferences("WP_CONFIG", Context.MODE_PRIVATE).getString("BALLNAME", "balls/snow.png")));
        wallTexture = new Texture(Gdx.files.internal("particle/apple.png"));
        SharedPreferences sp = application.getSharedPreferences("WP_CONFIG", Context.MODE_PRIVATE);
        // The preview image path is preferred, and the full image path is used when no preview is
        // stored. Both are read as absolute file paths.
        String previewUri = sp.getString("STATIC_WP_PREVIEW", "");
        if (TextUtils.isEmpty(previewUri)) {
            previewUri = sp.getString("STATIC_WP", "");
        }
        // If the image cannot be loaded, the error and path go to the Crashlytics log and the
        // bundled "intern.jpeg" is shown in its place.
        try {
            background = new Texture(Gdx.files.absolute(previewUri));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log("读取图片错误 " + e.getMessage() + "\n路径：" + previewUri);
            background = new Texture(Gdx.files.internal("intern.jpeg"));
        }

        // With clamping, texture coordinates outside 0..1 take the edge texels rather than
        // wrapping to the opposite side.
        background.setWrap(Texture.TextureWrap.ClampToEdge, Texture.TextureWrap.ClampToEdge);

        TextureRegion backgroundRegion = new TextureRegion(background);
        backgroundRegion.setRegion(0, 0, background.getWidth(), background.getHeight());
        backgroundSprite = new Sprite();
        backgroundSprite.setRegion(backgroundRegion);

        // For a 1080x1920 screen, the height is 5 * 1920 / 1080 ≈ 8.889 units. Centring the camera
        // at half the view puts world (0,0) at the lower-left corner of the screen.
        viewportHeight = viewportWidth * ((float) Gdx.graphics.getHeight() / Gdx.graphics.getWidth());
        camera = new OrthographicCamera(viewportWidth, viewportHeight);
        camera.position.set(camera.viewportWidth / 2, camera.viewportHeight / 2, 0);
        camera.update();

        initWorld();
        createWorld();
    }

    @Override
    public void render() {
        Gdx.gl.glClearColor(1, 1, 1, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        float delta = Gdx.graphics.getDeltaTime();
        // The counter goes back to zero once it passes 0.04 seconds.
        elapsedSeconds += delta;
        if (elapsedSeconds > .04f) {
            elapsedSeconds = 0;
        }

        GL20 gl = Gdx.gl20;

        // The picked ball's texture is made here, on the GL thread.
        if (ballPath != null) {
            particleTexture.dispose();
            particleTexture = new Texture(Gdx.files.internal(ballPath));
            ballPath = null;
        }

        // Ripples draw only after resize has created waterRipples, with the background bound to
        // texture unit 0.
        if (waterRipples != null && background != null) {
            gl.glActiveTexture(GL20.GL_TEXTURE0);
            gl.glEnable(GL20.GL_TEXTURE_2D);

            background.bind(0);
            waterRipples.render(camera, true);
        }

        // While fewer than 4000 particles exist, one particle is added each frame. Its x is random
        // across 90% of the screen width, and its y is (int)(width * wallThickness) * 5 pixels
        // from the top. For a width of 1080 that gives x in [0, 972) and y = 10 * 5 = 50.
        if (showBall) {
            if (particleSystem.getParticleCount() < 4000) {
                int x, y;
                // With no graphics or a zero width, the spawn uses x in [0, 320) and y = 50
                // pixels.
                if (Gdx.graphics == null || Gdx.graphics.getWidth() == 0) {
                    x = new Random().nextInt(320);
                    y = 50;
                } else {
                    x = new Random().nextInt((int) (Gdx.graphics.getWidth() * .9));
                    y = (int) (Gdx.graphics.getWidth() * wallThickness) * 5;
                }
                addParticle(x, y);
            }
        }
        // Fixed step of 1/60 s whatever the frame time, with 6 velocity, 2 position and 5 particle
        // iterations.
        world.step(1 / 60.0f, 6, 2, 5);

        camera.update();

        spriteBatch.setProjectionMatrix(camera.combined);
        particleBatch.setProjectionMatrix(camera.combined);
        wallBatch.setProjectionMatrix(camera.combined);

        Gdx.gl20.glClearColor(0, 0, 0, 0);

        // Rewinding first makes each copy write from the start of its buffer.
        int particleCount = particleSystem.getParticleCount();

        mParticlePositionBuffer.rewind();
        mParticleColorBuffer.rewind();
        mParticleWeightBuffer.rewind();

        particleSystem.copyPositionBuffer(0, particleCount, mParticlePositionBuffer);
        particleSystem.copyColorBuffer(0, particleCount, mParticleColorBuffer);
        particleSystem.copyWeightBuffer(0, particleCount, mParticleWeightBuffer);

        // Read the particle positions (x, y pairs) into an array.
        FloatBuffer floatBuffer = mParticlePositionBuffer.asFloatBuffer();

        // The array covers the whole position buffer, not just the live particles: 40000 bytes
        // gives 10000 floats, or 5000 x,y pairs. Pairs with a zero coordinate are skipped, which
        // covers the zero-filled part of the direct buffer.
        float[] array = new float[floatBuffer.limit()];
        floatBuffer.get(array);

        spriteBatch.begin();
        for (int i = 0; i < array.length; i += 2) {
            if (array[i] != 0 && array[i + 1] != 0) {
                // The sprite's lower-left corner sits at the particle position.
                spriteBatch.draw(particleTexture, array[i], array[i + 1], viewportWidth * spriteSize, viewportWidth * spriteSize);
            }
        }
        spriteBatch.end();
    }

    /**
     * Converts a screen pixel to world coordinates through the pick ray; with an orthographic
     * camera the ray origin's x and y are the world point. Flags of zero give a plain LiquidFun
     * water particle, and it starts at rest.
     */
    private void addParticle(int x, int y) {
        Ray ray = camera.getPickRay(x, y);
        ParticleDef particleDef = new ParticleDef();

        particleDef.setFlags(0);
        particleDef.setVelocity(new Vec2(0, 0));
        particleDef.setPosition(ray.origin.x, ray.origin.y);
        particleSystem.createParticle(particleDef);
    }

    /**
     * Returns the viewport size in world units with z = 0, whatever width and height are passed.
     */
    private Vector3 resetCamera(int width, int height) {
        return new Vector3(viewportWidth, viewportHeight, 0);
    }

    /**
     * Gravity starts at zero until the first accelerometer reading sets it. The system holds at
     * most 2000 particles. The color and weight buffers hold 20000 bytes each, that is 5000
     * four-byte colors or float weights.
     */
    private void initWorld() {
        world = new World(0, 0);
        ParticleSystemDef particleSystemDef = new ParticleSystemDef();
        particleSystemDef.setViscousStrength(2);
        particleSystemDef.setRepulsiveStrength(.2f);

        particleSystem = world.createParticleSystem(particleSystemDef);

        particleSystem.setMaxParticleCount(2000);
        particleSystem.setRadius(spriteSize * 3);
        particleSystem.setDamping(.3f);

        mParticlePositionBuffer = ByteBuffer.allocateDirect(4000 * 10)
                .order(ByteOrder.nativeOrder());
        mParticleColorBuffer = ByteBuffer.allocateDirect(2000 * 10)
                .order(ByteOrder.nativeOrder());
        mParticleWeightBuffer = ByteBuffer.allocateDirect(2000 * 10)
                .order(ByteOrder.nativeOrder());

        ParticleGroupDef particleGroupDef = new ParticleGroupDef();

        particleGroupDef.setFlags(4L);
        particleGroupDef.setGroupFlags(4L);

        particleGroupDef.setLinearVelocity(new Vec2(0, 0));

        mParticleGroup = particleSystem.createParticleGroup(particleGroupDef);
    }

    /**
     * Builds four static boxes. setAsBox takes half-extents, so the floor centred at the origin
     * spans x -5..5 and y -0.01..0.01. Each wall reaches past the view, while its inner face sits
     * at or just inside a view edge. Each shape is deleted once its fixture exists, since the
     * fixture keeps its own copy.
     */
    private void createWorld() {
        // Create a static body
        BodyDef bodyDef = new BodyDef();
        bodyDef.setType(BodyType.staticBody);
        bodyDef.setPosition(new Vec2(0, 0));
        Body body = world.createBody(bodyDef);

        PolygonShape groundBox = new PolygonShape();
        groundBox.setAsBox(viewportWidth, wallThickness);

        FixtureDef fdef = new FixtureDef();
        fdef.setShape(groundBox);

        body.createFixture(fdef);
        groundBox.delete();

        // Create a static body
        BodyDef bodyDef1 = new BodyDef();
        bodyDef1.setType(BodyType.staticBody);
        bodyDef1.setPosition(new Vec2(0, 0));
        Body body2 = world.createBody(bodyDef1);
        PolygonShape groundBox2 = new PolygonShape();
        groundBox2.setAsBox(wallThickness, viewportHeight);

        FixtureDef fdef2 = new FixtureDef();
        fdef2.setShape(groundBox2);

        body2.createFixture(fdef2);
        groundBox2.delete();


        // Create a static body
        BodyDef bodyDef3 = new BodyDef();
        bodyDef3.setType(BodyType.staticBody);
        // The right wall is centred at x = 4.99, so its inner face is at 4.98.
        bodyDef3.setPosition(new Vec2(viewportWidth-wallThickness, 0));
        Body body3 = world.createBody(bodyDef3);
        PolygonShape groundBox3 = new PolygonShape();
        groundBox3.setAsBox(wallThickness, viewportHeight);

        FixtureDef fdef3 = new FixtureDef();
        fdef3.setShape(groundBox3);

        body3.createFixture(fdef3);
        groundBox3.delete();


        // Create a static body
        BodyDef bodyDef4 = new BodyDef();
        bodyDef4.setType(BodyType.staticBody);
        // The ceiling is centred just below the top edge, at viewportHeight - 0.01.
        bodyDef4.setPosition(new Vec2(0, viewportHeight-wallThickness));
        Body body4 = world.createBody(bodyDef4);
        PolygonShape groundBox4 = new PolygonShape();
        groundBox4.setAsBox(viewportWidth, wallThickness);

        FixtureDef fdef4 = new FixtureDef();
        fdef4.setShape(groundBox4);

        body4.createFixture(fdef4);
        groundBox4.delete();

    }


    /**
     * Each resize re-reads the image preference, updates lastBackgroundUrl and reloads the
     * background. It then rebuilds WaterRipples around the new texture.
     */
    @Override
    public void resize(int width, int height) {

        SharedPreferences sp = application.getSharedPreferences("WP_CONFIG", Context.MODE_PRIVATE);
        String previewUri = sp.getString("STATIC_WP_PREVIEW", "");
        if (TextUtils.isEmpty(previewUri)) {
            previewUri = sp.getString("STATIC_WP", "");
        }
        lastBackgroundUrl = previewUri;

        // The texture is reloaded only when one already exists; the old one is disposed before the
        // new one is made.
        if (background != null) {
            Log.d("xxx", "reset background texture " + previewUri);
            background.dispose();
            try {
                background = new Texture(Gdx.files.absolute(previewUri));
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().log("读取图片错误 " + e.getMessage() + "\n路径：" + previewUri);
                background = new Texture(Gdx.files.internal("intern.jpeg"));
            }
        }

        GLES20.glViewport(0, 0, width, height);
        camera.position.set(camera.viewportWidth / 2, camera.viewportHeight / 2, 0);
        camera.update();

        if (camera != null) {
            Vector3 cameraHw = resetCamera(width, height);
            if (cameraHw == null) {
                return;
            }

            // The view size is cast to short. For example, 5 and 8.889 become 5 and 8.
            waterRipples = new WaterRipples(cameraHw.z, 0, 0, (short) cameraHw.x, (short) cameraHw.y, background);
        }
    }

    /**
     * Frees the GL objects, removes the sensor listener and deletes the native world. A
     * SpriteBatch built with a given shader does not own it, so particleBatch's shader is disposed
     * here by hand.
     */
    @Override
    public void dispose() {
        if (background != null) {
            background.dispose();
        }

        if (batch != null) {
            batch.dispose();
        }

        if (particleTexture != null) {
            particleTexture.dispose();
        }

        if (particleBatch != null) {
            particleBatch.getShader().dispose();
            particleBatch.dispose();
        }
        spriteBatch.dispose();
        wallBatch.dispose();
        wallTexture.dispose();
        mManager.unregisterListener(this);
        world.delete();
    }

    /**
     * Re-reads the display flags and stops accelerometer updates while paused.
     */
    @Override
    public void pause() {
        Log.d("xxx", "Gdx Pause");
        refreshBallStatus();
        try {
            if (mManager != null) {
                mManager.unregisterListener(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void resume() {
        Log.d("xxx", "Gdx resume");
        refreshBallStatus();
        try {
            // Any failure here, including a null manager, is printed and ignored. The listener
            // removed in pause is registered again, so readings arrive only while running.
            if (mAccelerometer == null) {
                mAccelerometer = mManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            }
            mManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    String ballPath;

    public void previewBall(String path) {
        ballPath = path;
    }

    /**
     * Takes effect on the next frame and touch, since render and touchDragged read the flag every
     * time.
     */
    public void changeBall(boolean isOpen) {
        showBall = isOpen;
    }

    public void changeWater(boolean isOpen) {
        showWater = isOpen;
    }

    /**
     * Balls default to shown ("BALL" true) and water to hidden ("Water" false) when the keys are
     * absent.
     */
    private void refreshBallStatus() {
        SharedPreferences sp = application.getSharedPreferences("WP_CONFIG", Context.MODE_PRIVATE);
        showBall = sp.getBoolean("BALL", true);
        showWater = sp.getBoolean("Water", false);
    }

    /**
     * 视频的路径
     */
    String videoUri;

    /**
     * Rotates and scales the device axes into world gravity. At ROTATION_0 the vector is (-10, 0),
     * giving gravity (-10x, -10y). At ROTATION_90 it is (0, -10), giving (10y, -10x). Events that
     * come before create has built the world are dropped.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {

        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            final float x = event.values[0];
            final float y = event.values[1];

            if (world != null) {
                world.setGravity(x * mGravityVec[0] - y * mGravityVec[1],
                        x * mGravityVec[1] + y * mGravityVec[0]);
            }
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
