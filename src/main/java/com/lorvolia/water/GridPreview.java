/*
 * Shows one loaded 3D model under ambient and directional light through a perspective camera that
 * the user can move with libGDX's CameraInputController. The constructor starts accelerometer
 * updates. create() builds the camera, controller, model, lights and a list of nested rectangle
 * edge points. render() clears colour and depth and draws every model instance, and dispose()
 * frees the GL objects and stops the sensor. create() has to run before render(), resize() or
 * dispose(), since all three use objects that only create() builds.
 */
package com.lorvolia.water;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLES20;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import com.badlogic.gdx.graphics.g3d.utils.AnimationController;
import com.badlogic.gdx.graphics.g3d.utils.CameraInputController;
import com.badlogic.gdx.graphics.glutils.ImmediateModeRenderer20;
import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;
import java.util.List;

public class GridPreview implements ApplicationListener, SensorEventListener, InputProcessor {

    public Model model;

    public ModelBatch modelBatch;
    Texture texture;
    /**
     * render() draws each instance in this list with the shared environment; create() adds one,
     * built from the asset-loaded model.
     */
    List<ModelInstance> instanceList = new ArrayList<>();
    Context application;
    private SensorManager mManager;
    private Sensor mAccelerometer;
    float lookX = 0F, lookY = 0F, lookZ = -20;
    float c1LookX = 0F, c1LookZ = 0F;

    ImmediateModeRenderer20 lineRenderer;
    int rectPointSize = 3;

    AnimationController animationController;
    PerspectiveCamera camera;
    CameraInputController camController;
    Environment environment;
    AssetManager assetManager;
    /**
     * Number of nested rectangles create() builds, each adding eight points to vector3s.
     */
    int rectCount = 5;
    /**
     * Read in consecutive pairs, each pair being the two ends of one rectangle edge, so every
     * rectangle gives four segments.
     */
    List<Vector3> vector3s = new ArrayList<>();

    /**
     * Accelerometer updates start at UI rate here, before create(), and last until dispose()
     * unregisters the listener.
     */
    public GridPreview( Context application ) {

        this.application = application;
        mManager = (SensorManager) application.getSystemService(Context.SENSOR_SERVICE);
        mAccelerometer = mManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public void create() {

        // Replaced further down when the camera controller becomes the input processor, so touch
        // and key events reach the controller rather than this class's handlers.
        Gdx.input.setInputProcessor(this);
        // camera
        camera = new PerspectiveCamera(60f, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        // Equal offsets on all three axes put the camera on a diagonal looking at the origin;
        // geometry nearer than 1 or farther than 100 units is clipped.
        camera.position.set(10f, 10f, 10f);
        camera.lookAt(0,0,0);
        camera.near = 1f;
        camera.far = 100f;
        camera.update();

        // camera controller
        camController = new CameraInputController(camera);
        Gdx.input.setInputProcessor(camController);
        assetManager = new AssetManager();
        assetManager.load("11-hut34gn/untitled.g3dj", Model.class);
        // finishLoading() blocks until the model is ready, which the get() below requires.
        assetManager.finishLoading();
        Model myModel = assetManager.get("11-hut34gn/untitled.g3dj", Model.class);

        instanceList.add(new ModelInstance(myModel));
        modelBatch = new ModelBatch();

        //create line
        lineRenderer = new ImmediateModeRenderer20(false, true, 0);
        environment = new Environment();
        // Ambient grey of 0.4 lights all faces evenly; the directional light is white and its last
        // three values give its direction, (0, 0, 30).
        environment.set(new ColorAttribute( ColorAttribute.AmbientLight, 0.4f, 0.4f, 0.4f, 1f ) );
        environment.add(new DirectionalLight().set(1f, 1f, 1f, 0f, 0f, 30f));

        float rectSize = 0.9f;
        // Height over width, so the rectangles stretch to the screen's shape: at 1080x2340 it is
        // about 2.17, and the first rectangle's top edge sits at y = 0.9 * 2.17 ≈ 1.95.
        float aspectRatio = Gdx.graphics.getHeight()*1f/Gdx.graphics.getWidth()*1f;
        // Rectangle i is inset on x by 0.1 * i beyond the shrinking rectSize and set back to z =
        // -0.1 * i; for i = 1, rectSize is 0.85, so x runs from -0.75 to 0.75 at depth -0.1.
        for (int i = 0;i < rectCount;i++) {

            // top left
            vector3s.add( new Vector3( -rectSize + i * 0.1f, rectSize * aspectRatio, -i * 0.1f ));
            // bottom left
            vector3s.add( new Vector3( -rectSize + i * 0.1f, -rectSize * aspectRatio, -i * 0.1f ));
            // bottom left
            vector3s.add( new Vector3( -rectSize + i * 0.1f, -rectSize * aspectRatio, -i * 0.1f ));
            // bottom right
            vector3s.add( new Vector3( rectSize - i * 0.1f , -rectSize * aspectRatio, -i * 0.1f ));
            // bottom right
            vector3s.add( new Vector3( rectSize - i * 0.1f , -rectSize * aspectRatio, -i * 0.1f ));
            // top right
            vector3s.add( new Vector3( rectSize - i * 0.1f , rectSize * aspectRatio, -i * 0.1f ));
            // top right
            vector3s.add( new Vector3( rectSize - i * 0.1f , rectSize * aspectRatio, -i * 0.1f ));
            // top left
            vector3s.add( new Vector3( -rectSize + i * 0.1f, rectSize * aspectRatio, -i * 0.1f ));
            rectSize -= 0.05f;
        }
    }

    float cameraLocationX = 0f;
    float cameraLocationY = 0f;
    float cameraLocationZ = 2.1F;
    float zoom = 2.0f;
    int step = 100;
    int currStep = 0;

    @Override
    public void render() {

        if( camera != null ) camera.update();
        // Lets the controller apply its per-frame camera movement before the model is drawn.
        camController.update();
        // Depth testing with a depth buffer cleared each frame keeps nearer faces of the model in
        // front of farther ones.
        Gdx.gl20.glEnable(GL20.GL_DEPTH_TEST);
        Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

        modelBatch.begin( camera );
        Gdx.gl20.glLineWidth(12);
        for (ModelInstance instance :  instanceList) {

            modelBatch.render(instance, environment);
        }
        modelBatch.end();
    }


    @Override
    public void resize(int width, int height) {

        // The GL viewport and the camera follow the new size.
        GLES20.glViewport(0, 0, width, height);
        // The projection is rebuilt from these sizes when render() next calls camera.update().
        camera.viewportWidth = width;
        camera.viewportHeight = height;
    }


    @Override
    public void dispose() {

        // Both null checks are needed because create() sets neither texture nor model.
        if (texture != null) {
            texture.dispose();
        }
        modelBatch.dispose();
        if (model != null) {
            model.dispose();
        }
        // The AssetManager disposes the model it loaded.
        assetManager.dispose();
        lineRenderer.dispose();
        // Stops the accelerometer updates registered in the constructor.
        mManager.unregisterListener(this);
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    final float alpha = 0.8f;

    @Override
    public void onSensorChanged(SensorEvent event) {

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }


    Vector3 vc3 = new Vector3();

    /**
     * Like the other input handlers here, returns false to leave the event unconsumed.
     */
    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {

        return false;
    }

    float last = 0;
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
}
