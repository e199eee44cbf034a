/*
 * Simulates water ripples on a grid of (cols + 1) x (rows + 1) points and draws the picture
 * through them. touchScreen writes heights into curr, step computes the next heights from curr and
 * prev and swaps the two arrays, and updateVertices turns the heights into shifted texture
 * coordinates in the vertices array that the mesh draws. render ties these together once per
 * frame. The constructor builds the mesh and shader, so it must run where GL calls are allowed.
 */
package com.lorvolia.water;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector3;

/**
 * A damped ripple height field over a width x height grid (world units, lower left corner at x, y,
 * depth z), drawn as a mesh textured with the given picture. A touch raises the water at the
 * touched point; each step spreads and damps the waves, and the picture is shifted by the slope
 * of the water under each vertex.
 */
public class WaterRipples {
    /**
     * A 3 x 5 unit surface gets cols = 24 and rows = 40, so 25 x 41 = 1025 points.
     */
    static final int CELLS_PER_UNIT = 8;
    /**
     * Below 1, so each step loses 4% of the wave and ripples die out.
     */
    static final float DAMPING = 0.96f;
    static final float TOUCH_HEIGHT = 1f;
    /**
     * Turns a height slope into a texture shift: a slope of 0.48 moves the picture by 0.0096 of
     * its width.
     */
    static final float REFRACTION = 0.02f;

    private static final String VERTEX = "attribute vec4 a_position;\n"
            + "attribute vec2 a_texCoord0;\n"
            + "uniform mat4 u_projTrans;\n"
            + "varying vec2 v_texCoords;\n"
            + "void main() {\n"
            + "    v_texCoords = a_texCoord0;\n"
            + "    gl_Position = u_projTrans * a_position;\n"
            + "}\n";
    private static final String FRAGMENT = "#ifdef GL_ES\n"
            + "precision mediump float;\n"
            + "#endif\n"
            + "varying vec2 v_texCoords;\n"
            + "uniform sampler2D u_texture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(u_texture, v_texCoords);\n"
            + "}\n";

    final int cols, rows;
    final float x, y, z, width, height;
    /**
     * Heights per grid point at index r * (cols + 1) + c; step swaps the two arrays, so they
     * cannot be final.
     */
    float[] curr, prev;
    final float[] vertices;
    final Mesh mesh;
    final ShaderProgram shader;
    final Texture texture;
    private final Vector3 touch = new Vector3();

    /**
     * Depth z comes first, then the corner x, y; width and height are whole units because they are
     * shorts.
     */
    public WaterRipples(float z, float x, float y, short width, short height, Texture texture) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.width = width;
        this.height = height;
        this.texture = texture;
        // At least one cell each way, so a zero width or height still builds a 1 x 1 grid.
        cols = Math.max(1, width * CELLS_PER_UNIT);
        rows = Math.max(1, height * CELLS_PER_UNIT);
        curr = new float[(cols + 1) * (rows + 1)];
        prev = new float[curr.length];
        vertices = new float[curr.length * 5];
        short[] indices = new short[cols * rows * 6];
        int n = 0;
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                // For the cell with corner i, i and i + 1 are its lower edge and i + cols + 1, i +
                // cols + 2 its upper edge; both triangles share the diagonal from i to i + cols +
                // 2.
                int i = r * (cols + 1) + c;
                indices[n++] = (short) i;
                indices[n++] = (short) (i + 1);
                indices[n++] = (short) (i + cols + 2);
                indices[n++] = (short) i;
                indices[n++] = (short) (i + cols + 2);
                indices[n++] = (short) (i + cols + 1);
            }
        }
        mesh = new Mesh(false, curr.length, indices.length,
                new VertexAttribute(VertexAttributes.Usage.Position, 3, ShaderProgram.POSITION_ATTRIBUTE),
                new VertexAttribute(VertexAttributes.Usage.TextureCoordinates, 2, ShaderProgram.TEXCOORD_ATTRIBUTE + "0"));
        mesh.setIndices(indices);
        shader = new ShaderProgram(VERTEX, FRAGMENT);
        updateVertices();
    }

    /** Raises the water at the world point under the screen point (x, y). */
    public void touchScreen(Camera camera, int screenX, int screenY) {
        camera.unproject(touch.set(screenX, screenY, 0));
        // Nearest column and row: with x = 0, width 3 and cols 24, a world x of 0.75 gives c = 6.
        int c = Math.round((touch.x - x) / width * cols);
        int r = Math.round((touch.y - y) / height * rows);
        for (int dr = -1; dr <= 1; dr++) {
            for (int dc = -1; dc <= 1; dc++) {
                // Only inner points are raised, so the border stays 0; near or past an edge only
                // the part of the 3 x 3 block that falls inside is written, and no index leaves
                // the arrays.
                if (c + dc > 0 && c + dc < cols && r + dr > 0 && r + dr < rows) {
                    curr[(r + dr) * (cols + 1) + c + dc] = TOUCH_HEIGHT;
                }
            }
        }
    }

    /** One step of the waves: each inner point moves toward its neighbours' mean, then damps. */
    void step() {
        for (int r = 1; r < rows; r++) {
            for (int c = 1; c < cols; c++) {
                int i = r * (cols + 1) + c;
                // prev still holds the older step, so the new height overwrites it in place: (sum
                // of four neighbours / 2 - older) * DAMPING. With one point at 1, the rest 0 and
                // the older step all 0, each neighbour becomes 0.5 * 0.96 = 0.48 and the point
                // itself becomes 0.
                prev[i] = ((curr[i - 1] + curr[i + 1] + curr[i - cols - 1] + curr[i + cols + 1]) / 2f - prev[i]) * DAMPING;
            }
        }
        // After the swap curr holds the new heights and prev the ones they came from, which the
        // next step needs.
        float[] t = prev;
        prev = curr;
        curr = t;
    }

    private void updateVertices() {
        int v = 0;
        for (int r = 0; r <= rows; r++) {
            for (int c = 0; c <= cols; c++) {
                int i = r * (cols + 1) + c;
                // Border rows and columns lack a neighbour on one side and get slope 0, so the
                // picture's edges never move.
                float dx = c > 0 && c < cols ? curr[i + 1] - curr[i - 1] : 0;
                float dy = r > 0 && r < rows ? curr[i + cols + 1] - curr[i - cols - 1] : 0;
                vertices[v++] = x + width * c / cols;
                vertices[v++] = y + height * r / rows;
                vertices[v++] = z;
                vertices[v++] = (float) c / cols + dx * REFRACTION;
                // v is flipped because texture rows run downward while world y runs up.
                vertices[v++] = 1f - (float) r / rows - dy * REFRACTION;
            }
        }
        mesh.setVertices(vertices);
    }

    /** Steps the waves when asked, then draws the picture through them. */
    public void render(Camera camera, boolean update) {
        if (update) {
            step();
        }
        // Runs even without a step, so a touch made since the last frame shows at once.
        updateVertices();
        texture.bind(0);
        // The program is bound before its uniforms are set; u_texture 0 names the unit the picture
        // was bound to just above.
        shader.bind();
        shader.setUniformMatrix("u_projTrans", camera.combined);
        shader.setUniformi("u_texture", 0);
        mesh.render(shader, GL20.GL_TRIANGLES);
    }
}
