/*
 * Simulates a LiquidFun particle fluid in a box of four static walls and draws each particle as a
 * small textured square over a background image using libGDX. Accelerometer readings, turned by a
 * basis vector picked from the display rotation in the constructor, set the world's gravity. New
 * particles come one per frame while fewer than 5000 exist, and one per drag event, in both cases
 * only while balls are shown. The ball and water flags come from shared preferences at
 * construction, pause and resume, or from changeBall() and changeWater(). create() must run before
 * render(), resize() or dispose(), which all use the camera, batches, textures or world it builds.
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

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.utils.Array;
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

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.HashMap;

public class LibGdxApp implements ApplicationListener, SensorEventListener, InputProcessor {
    private SensorManager mManager;
    private Sensor mAccelerometer;

    Texture texture;
    ParticleEffect explodeEffect;
    private Array<ParticleEffectPool.PooledEffect> explodeEffectEffects;
    private ParticleEffectPool explodeEffectPool;
    private static final int ONE_SEC = 1000000000; /* nanoseconds */

    /**
     * Scale of the gravity basis: world gravity is this times the raw accelerometer reading, after
     * rotation.
     */
    private static final float GRAVITY = 10.0f;

    static {
        // load the core library first
        System.loadLibrary("liquidfun");

        // then load the JNI shared library
        System.loadLibrary("liquidfun_jni");
    }

    /**
     * Rotation basis for accelerometer readings; the constructor sets one component to plus or
     * minus GRAVITY from the display rotation, and the other stays 0.
     */
    private final float[] mGravityVec = new float[2];
    SpriteBatch batch;
    ParticleGroup mParticleGroup;
    Texture background;
    Sprite backgroundSprite;

    Texture backgroundTexture_Aqua;
    /**
     * Width of the world in physics units; walls, particle radius and sprite size all derive from
     * it, and create() sets viewportHeight from the screen aspect.
     */
    float viewportWidth = 6.0f;
    float viewportHeight = 0.0f;
    World world;
    ParticleSystem particleSystem;
    /**
     * Used as a half extent by the wall boxes, since setAsBox takes half sizes, and in render() to
     * pick the spawn pixel.
     */
    float wallThickness = 0.01f;
    /**
     * Fraction of viewportWidth that serves as both particle radius and drawn square side: 6 *
     * 0.0131 ≈ 0.079 units.
     */
    float spriteSize = 0.0131f;
    int t = 50;
    Camera camera;
    float cameraX;
    float backgroundX = 0;
    float backgroundY = 0;
    /**
     * Direct native-order buffers the particle system copies into each frame; initWorld() sizes
     * them.
     */
    private ByteBuffer mParticlePositionBuffer;
    private ByteBuffer mParticleWeightBuffer;
    private ByteBuffer mParticleColorBuffer;
    SpriteBatch spriteBatch;
    SpriteBatch particleBatch;
    SpriteBatch wallBatch;
    String videoUri;
    Texture ztTexture;
    Array<Integer> particles = new Array<>();
    Array<Body> bodies = new Array<>();
    boolean showBall = true;
    boolean showWater = true;

    /**
     * Preferences are read first; the display rotation is read only here, so turning the device
     * later does not change the gravity basis.
     */
    public LibGdxApp ( Context application, String videoUri ) {
        this.application = application;
        this.videoUri = videoUri;
        refreshBallStatus();
        WindowManager wm = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
        int rotation = wm.getDefaultDisplay().getRotation();

        // With ROTATION_90 the basis is (0, -10), so a reading (ax, ay) becomes gravity (10 * ay,
        // -10 * ax), swapping the sensor axes to match the turned screen.
        switch (rotation) {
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
        mManager.registerListener(this,
                    mAccelerometer,
                    SensorManager.SENSOR_DELAY_GAME);
    }

    float cameraXShift = 1.4f;
    Vector3 gridCentre = new Vector3();
    Vector3 vector3 = new Vector3();
    Vector3 vector3_ = new Vector3();
    /**
     * Turning balls off empties sprites from the end backwards and stops render() and
     * touchDragged() from adding particles; particles already in the world stay.
     */
    public void changeBall( boolean showBall ) {
        this.showBall = showBall;
        if( !showBall ) {
            for (int i = sprites.size - 1;i >= 0;i--) {
                sprites.removeIndex( i );
            }
        }
    }

    /**
     * Only stores the flag, which refreshBallStatus() overwrites from preferences on the next
     * pause or resume.
     */
    public void changeWater( boolean showWater ) {
        this.showWater = showWater;
    }

    @Override
    public void create() {
        spriteBatch = new SpriteBatch();
        particleBatch = new SpriteBatch();
        wallBatch =  new SpriteBatch();

        Gdx.input.setInputProcessor(this);
        // The particle texture is read from the absolute file path given to the constructor;
        // create() fails here if that file can't be read.
        texture = new Texture(Gdx.files.absolute(videoUri));
        ztTexture = new Texture(Gdx.files.internal("balls/apple.png"));

        // load background
        background = new Texture(Gdx.files.internal("intern.jpeg"));

        // Clamping stops the image from repeating at its borders; the region is the whole image,
        // which render() stretches over the full viewport.
        background.setWrap(Texture.TextureWrap.ClampToEdge, Texture.TextureWrap.ClampToEdge);
        TextureRegion region = new TextureRegion(background);
        region.setRegion(0, 0, background.getWidth(), background.getHeight());
        backgroundSprite = new Sprite();
        backgroundSprite.setRegion(region);

        // World height keeps the screen's aspect: 1080x2340 gives 6 * 2340 / 1080 = 13 units.
        viewportHeight = viewportWidth * ((float) Gdx.graphics.getHeight() / Gdx.graphics.getWidth());
        camera = new OrthographicCamera(viewportWidth, viewportHeight);

        // Centring on half the viewport puts world (0, 0) at the bottom-left corner of the screen,
        // where the walls start.
        camera.position.set(camera.viewportWidth / 2, camera.viewportHeight / 2, 0);

        camera.update();

        // initWorld() must come first, as createWorld() adds the walls to the world it builds,
        // sized from the viewportHeight set above.
        initWorld();
        createWorld();
    }

    float elapsedSeconds = 0;
    @Override
    public void render() {
        Gdx.gl.glClearColor(1, 1, 1, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        float deltaTime = Gdx.graphics.getDeltaTime();
        elapsedSeconds += deltaTime;

        if( elapsedSeconds > 1.0f/25.0f ) {

            elapsedSeconds = 0;
        }

        // Wall thickness as whole pixels: at 1080 wide, 0.01 * 1080 = 10.8 truncates to 10, so
        // each frame's particle is spawned at screen pixel (500, 200), near the top since screen y
        // counts down.
        int scale = (int) ((wallThickness) * Gdx.graphics.getWidth());
        // One particle per frame until the 5000 cap set in initWorld, while balls are shown.
        if( showBall && particleSystem.getParticleCount() < 5000 ) {
            addParticle( scale * 50, scale * 20 );
        }
        // Fixed 1/60 s step with 6 velocity, 2 position and 5 particle iterations; the simulation
        // advances the same amount per frame whatever deltaTime is.
        world.step((float) (1 / 60.0), 6, 2, 5);

        camera.update();
        spriteBatch.setProjectionMatrix(camera.combined);
        particleBatch.setProjectionMatrix(camera.combined);
        wallBatch.setProjectionMatrix(camera.combined);

        Gdx.gl20.glClearColor(0, 0, 0, 0);
        final int particleCount = particleSystem.getParticleCount();

        // asFloatBuffer() starts at the buffer's current position, so rewinding makes the float
        // view below start at the first particle.
        mParticlePositionBuffer.rewind();
        mParticleColorBuffer.rewind();
        mParticleWeightBuffer.rewind();
        particleSystem.copyPositionBuffer(0, particleCount, mParticlePositionBuffer);
        particleSystem.copyColorBuffer(0, particleCount, mParticleColorBuffer);
        particleSystem.copyWeightBuffer(0, particleCount, mParticleWeightBuffer);

        FloatBuffer p = mParticlePositionBuffer.asFloatBuffer();
        // p.limit() spans the whole 40000-byte buffer, 10000 floats, so the loop below reads only
        // the first particleCount pairs.
        float positionArray[] = new float[p.limit()];
        p.get(positionArray);

        spriteBatch.begin();
        // Drawn and flushed first in its own batch, so every particle lands on top of it.
        spriteBatch.draw(backgroundSprite, backgroundX, backgroundY, viewportWidth, viewportHeight);
        spriteBatch.end();

        wallBatch.begin();
        // The positions are packed as x,y pairs, one pair per live particle.
        for (int i = 0; i < particleCount * 2; i += 2) {
            // Each square is viewportWidth * spriteSize units on a side, the value initWorld()
            // also uses as particle radius.
            wallBatch.draw( texture, positionArray[ i ], positionArray[i+1], viewportWidth * spriteSize, viewportWidth * spriteSize );
        }
        wallBatch.end();
    }

    private ParticleEffectPool.PooledEffect changeParticleColor(Sprite sprite) {

        return explodeEffectPool.obtain();
    }

    /**
     * The pick ray turns screen pixels, with y counted from the top, into world x and y, and its
     * depth is ignored. Flags 0 is LiquidFun's plain water particle; it starts at rest with a
     * lifetime of 40.
     */
    private void addParticle( int x, int y) {

        Ray ray = camera.getPickRay(x, y);
        ParticleDef particleDef = new ParticleDef();
        particleDef.setLifetime(40f);
        particleDef.setFlags(0);
        particleDef.setVelocity(new Vec2( 0, 0));
        particleDef.setPosition(ray.origin.x, ray.origin.y);

        particleSystem.createParticle(particleDef);
    }

    private Vector3 resetCamera( int x, int y ) {

        Vector3 result = null;

        // The camera is kept if this returns null, which happens when either side is under 200
        // pixels. The view stays viewportWidth wide; for example, 1080x2340 gives 6 x 13 units.
        if( x < 200 || y < 200) return result;

        float availableW = viewportWidth;
        float availableH = viewportWidth * y / x;

        // With force2D as declared, the orthographic branch runs.
        if (force2D) {

            camera = new OrthographicCamera(availableW, availableH);
            ((OrthographicCamera) camera).zoom = 1F;
        } else {

            camera = new PerspectiveCamera(67, availableW, availableH);
        }

        cameraX = availableW /2f;
        camera.position.set(cameraX, availableH/2f, 0F );
        // Depth a fifth of the way from near to far in front of the camera; with a perspective
        // camera's near 1 and far 100 it is 0 - (1 + 99 / 5) = -20.8.
        float z =  camera.position.z - (camera.near + (camera.far-camera.near)/5);
        gridCentre.set( cameraX, availableH/2f, z );
        camera.update();

        return new Vector3( availableW, availableH, z );
    }

    @Override
    public void resize(int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        // Recentring the current camera only matters when resetCamera() below returns null and
        // keeps it.
        camera.position.set(camera.viewportWidth / 2, camera.viewportHeight / 2, 0);
        camera.update();

        // The camera built in create() is replaced here by one viewportWidth units wide with the
        // new size's aspect.
        Vector3 positiveRange = resetCamera( width, height );

        if( positiveRange == null ) {
            return;
        }
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {

        // Adds one particle under the finger per drag event; this path has no count check of its
        // own, so the system's 5000 maximum is its only limit.
        if( showBall ) {

            addParticle(screenX, screenY);
        }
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

    int xTouchDown = 0;
    int yTouchDown = 0;
    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {

        if( pointer == 0  ) {

            xTouchDown = x;
            yTouchDown = y;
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

    private void initWorld() {
        // Gravity starts at zero and stays there until the first accelerometer event sets it.
        world = new World( 0, 0);
        ParticleSystemDef particleSystemDef = new ParticleSystemDef();
        particleSystemDef.setViscousStrength(2f);
        particleSystemDef.setRepulsiveStrength(0.2f);
        particleSystem = world.createParticleSystem(particleSystemDef);
        particleSystem.setMaxParticleCount( 5000 );
        // Radius 6 * 0.0131 ≈ 0.079 world units, the same size render() draws each particle.
        particleSystem.setRadius(viewportWidth * spriteSize);
        particleSystem.setDamping( 1f );

        // Sized for the 5000-particle maximum: a position is two floats, 8 bytes, so 40000 bytes
        // hold 5000; a colour is 4 bytes and a weight one 4-byte float, so 20000 bytes each also
        // hold 5000.
        mParticlePositionBuffer = ByteBuffer.allocateDirect( 40000 ).order(ByteOrder.nativeOrder());
        mParticleColorBuffer = ByteBuffer.allocateDirect( 20000 ).order(ByteOrder.nativeOrder());
        mParticleWeightBuffer = ByteBuffer.allocateDirect( 20000 ).order(ByteOrder.nativeOrder());

        ParticleGroupDef particleGroupDef = new ParticleGroupDef();
        // particle and group flag bits, given as raw values
        particleGroupDef.setFlags(4);
        particleGroupDef.setGroupFlags(4);
        particleGroupDef.setLinearVelocity( new Vec2( 0,0 ));

        // The group def has no shape, so the group starts with no particles.
        mParticleGroup = particleSystem.createParticleGroup(particleGroupDef);
    }

    @Override
    public void pause() {

        // Both pause and resume reread the preferences, so changes made while paused apply on
        // resume. The accelerometer is off while paused.
        refreshBallStatus();
        mManager.unregisterListener(this);
    }

    @Override
    public void resume() {

        refreshBallStatus();
        mManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_GAME);
    }

    /**
     * Four static boxes enclose the world, built once from viewportWidth and viewportHeight, so
     * they do not follow later resizes. Half extents make floor and ceiling span -6 to 6 in x and
     * the side walls -13 to 13 in y for the 6 x 13 example, reaching past the screen; the right
     * and top walls sit one wallThickness inside the edge.
     */
    private void createWorld() {

        {
            BodyDef bd = new BodyDef();
            bd.setType(BodyType.staticBody);
            bd.setPosition(new Vec2( 0, 0));
            Body ground = world.createBody( bd );
            PolygonShape shape = new PolygonShape();

            shape.setAsBox(viewportWidth, wallThickness);
            FixtureDef fixtureDef = new FixtureDef();
            fixtureDef.setShape(shape);
            ground.createFixture(fixtureDef);
            // The native shape can be deleted once createFixture returns, as the fixture holds its
            // own copy.
            shape.delete();
        }
        {
            BodyDef bd = new BodyDef();
            bd.setType(BodyType.staticBody);
            bd.setPosition(new Vec2( 0, 0));
            Body ground = world.createBody( bd );
            PolygonShape shape = new PolygonShape();

            shape.setAsBox(wallThickness, viewportHeight);

            FixtureDef fixtureDef = new FixtureDef();
            fixtureDef.setShape(shape);
            ground.createFixture(fixtureDef);
            shape.delete();
        }
        {
            BodyDef bd = new BodyDef();
            bd.setType(BodyType.staticBody);
            bd.setPosition(new Vec2( viewportWidth - wallThickness, 0));
            Body ground = world.createBody( bd );
            PolygonShape shape = new PolygonShape();
            shape.setAsBox(wallThickness, viewportHeight);

            FixtureDef fixtureDef = new FixtureDef();
            fixtureDef.setShape(shape);
            ground.createFixture(fixtureDef);
            shape.delete();
        }


        {
            BodyDef bd = new BodyDef();
            bd.setType(BodyType.staticBody);
            bd.setPosition(new Vec2( 0, viewportHeight - wallThickness ));
            Body ground = world.createBody( bd );
            PolygonShape shape = new PolygonShape();

            shape.setAsBox(viewportWidth, wallThickness);
            FixtureDef fixtureDef = new FixtureDef();
            fixtureDef.setShape(shape);
            ground.createFixture(fixtureDef);
            shape.delete();
        }
    }

    /**
     * Relies on create() having run; world.delete() frees the native world along with its bodies
     * and particle system.
     */
    @Override
    public void dispose() {

        if (backgroundTexture_Aqua != null) {
            backgroundTexture_Aqua.dispose();
        }

        if (batch != null) {
            batch.dispose();
        }
        spriteBatch.dispose();
        particleBatch.dispose();
        wallBatch.dispose();
        texture.dispose();
        ztTexture.dispose();
        background.dispose();
        world.delete();
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {

        // With ROTATION_0 the basis is (-10, 0), so an upright reading (0, 9.8) gives gravity (0,
        // -98), pulling particles toward the floor wall.
        if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            final float gravityX = sensorEvent.values[0];
            final float gravityY = sensorEvent.values[1];
            final float xB2World = mGravityVec[0] * gravityX - mGravityVec[1] * gravityY;
            final float yB2World = mGravityVec[1] * gravityX + mGravityVec[0] * gravityY;


            // The listener is registered in the constructor, so readings can arrive before
            // create() builds the world; those are dropped.
            if( world != null ) {

                world.setGravity(xB2World,yB2World);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    private void refreshBallStatus() {

        // The constructor assigns application just before its first call here.
        if( application != null ) {

            // The key case differs ("BALL", "Water"), and both default to true.
            showBall = application.getSharedPreferences("WP_CONFIG", Context.MODE_PRIVATE).getBoolean("BALL", true);
            showWater = application.getSharedPreferences("WP_CONFIG", Context.MODE_PRIVATE).getBoolean("Water", true);
        }
    }

    public void previewBall(String selectedBallInfo) {

    }

    Array<Sprite> sprites = new Array<>();
    HashMap<String, Texture> textureHashMap = new HashMap<>();

    int REAL_WORLD_SCALE = 45;
    public long totalFrames = -10000;
    boolean force2D = true;
    private int mFrames;
    private long mTime;
    private long mStartTime;
    Context application;
}
