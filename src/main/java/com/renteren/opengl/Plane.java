/*
 * Builds a flat rectangle in the z = 0 plane, centered on the origin and split into a grid of
 * widthSegments by heightSegments cells. Each vertex gets a position and texture coordinates, and
 * each cell gets two triangles. The size is either given directly or derived by updateSize from
 * the texture's aspect ratio or pixel size. Geometry is built lazily: invalidate clears the
 * attributes, and the next draw regenerates them in drawPrepareVertices.
 */
package com.renteren.opengl;

import com.renteren.common.Display;

public class Plane  extends Mesh {
    public enum ComputeSizeMethod {
        ScaleByDensity,
        UseWidthAsOne,
        UseHeightAsOne,
        UseGreaterAsOne,
        UseSmallerAsOne
    }

    private float width = 1.0f;
    private float height = 1.0f;
    private int widthSegments = 1;
    private int heightSegments = 1;
    /**
     * Read only when the vertex data is rebuilt, so a change takes effect after the next
     * invalidate.
     */
    public boolean flipTextureVerticalCoords = false;
    private ComputeSizeMethod computeSizeMethod = ComputeSizeMethod.ScaleByDensity;

    public Plane(ShaderProgram shaderProgram, float width, float height, int widthSegments, int heightSegments) {
        super(shaderProgram);

        this.width = width;
        this.height = height;
        this.widthSegments = widthSegments;
        this.heightSegments = heightSegments;
    }

    public Plane(ShaderProgram shaderProgram, String texName, Texture texture, ComputeSizeMethod computeSizeMethod, int widthSegments, int heightSegments) {
        super(shaderProgram);

        // The size method and segment counts are stored before setTexture, because the overridden
        // setTexture calls updateSize, which reads them.
        this.computeSizeMethod = computeSizeMethod;
        this.widthSegments = widthSegments;
        this.heightSegments = heightSegments;

        setTexture(texName, texture);
        updateSize();
    }

    public Plane(ShaderProgram shaderProgram) {
        this(shaderProgram, 1f, 1f, 1, 1);
    }

    public Plane(ShaderProgram shaderProgram, String texName, Texture texture) {
        this(shaderProgram, texName, texture, ComputeSizeMethod.UseGreaterAsOne, 1, 1);
    }

    public Plane(ShaderProgram shaderProgram, String texName, Texture texture, ComputeSizeMethod computeSizeMethod) {
        this(shaderProgram, texName, texture, computeSizeMethod, 1, 1);
    }

    private void generateVerticesData() {
        // For widthSegments = 2 and heightSegments = 1 this gives 6 vertices, 18 position floats,
        // 12 texture floats and 12 indices.
        float[] vertices = new float[(widthSegments + 1) * (heightSegments+1) * 3];
        short[] indices = new short[widthSegments * heightSegments * 6];
        float[] textureCoordinates = new float[(widthSegments + 1) * (heightSegments+1) * 2];

        // The offsets center the grid: with width 1 and 2 segments, x runs -0.5, 0, 0.5.
        float offsetX = width/-2;
        float offsetY = height/-2;

        float incrementX = width / widthSegments;
        float incrementY = height / heightSegments;


        int currentVertex = 0;
        int currenttextureVertex =0;
        int currentIndex = 0;

        short w = (short)(widthSegments + 1);
        for (int y = 0; y < heightSegments + 1; y++) {
            for (int x = 0; x < widthSegments + 1; x++) {
                vertices[currentVertex] = x * incrementX + offsetX;
                vertices[currentVertex + 1] = y * incrementY + offsetY;
                vertices[currentVertex + 2] = 0;
                currentVertex += 3;

                textureCoordinates[currenttextureVertex] = x * (1.0f / widthSegments);
                // By default v = 1 - y/heightSegments, so the bottom row gets v = 1 and the top
                // row v = 0; flipping uses v = y/heightSegments instead.
                textureCoordinates[currenttextureVertex + 1] = flipTextureVerticalCoords ? y * (1.0f / heightSegments) : 1 - (y * (1.0f / heightSegments));
                currenttextureVertex += 2;

                // Row-major index of this vertex; cells are emitted only for vertices that are not
                // on the last row or the last column.
                int n = (widthSegments + 1) * y + x;
                if (y < heightSegments && x < widthSegments) {
                    // Two triangles per cell, (n, n+1, n+w) and (n+1, n+1+w, n+w); with w = 3 and
                    // n = 0 these are (0,1,3) and (1,4,3).
                    indices[currentIndex] = (short)n;
                    indices[currentIndex + 1] = (short)(n + 1);
                    indices[currentIndex + 2] = (short)(n + w);

                    indices[currentIndex + 3] = (short)(n + 1);
                    indices[currentIndex + 4] = (short)(n + 1 + w);
                    indices[currentIndex + 5] = (short)(n + 1 + w - 1);

                    currentIndex += 6;
                }
            }
        }

        attributes = new VertexShaderAttributes();
        attributes.add(new VertexShaderAttribute("aPosition", 3, vertices));
        attributes.add(new VertexShaderAttribute("aTextureCoord", 2, textureCoordinates));

        setIndices(indices);
    }

    protected void updateSize() {
        // Without a texture, the current width and height are kept.
        if (texture != null) {
            ComputeSizeMethod csm = computeSizeMethod;

            // Resolves the relative methods to a fixed side. For a 200x100 texture,
            // UseGreaterAsOne picks the width, giving 1 x 0.5, while UseSmallerAsOne picks the
            // height, giving 2 x 1. A square texture falls to UseHeightAsOne either way.
            if (computeSizeMethod == ComputeSizeMethod.UseGreaterAsOne) {
                if (texture.getWidth() > texture.getHeight())
                    csm = ComputeSizeMethod.UseWidthAsOne;
                else
                    csm = ComputeSizeMethod.UseHeightAsOne;
            } else if (computeSizeMethod == ComputeSizeMethod.UseSmallerAsOne) {
                if (texture.getWidth() < texture.getHeight())
                    csm = ComputeSizeMethod.UseWidthAsOne;
                else
                    csm = ComputeSizeMethod.UseHeightAsOne;
            }

            if (csm == ComputeSizeMethod.UseHeightAsOne) {
                height = 1.0f;
                width = (float) texture.getWidth() / texture.getHeight();
            } else if (csm == ComputeSizeMethod.UseWidthAsOne) {
                width = 1.0f;
                height = (float) texture.getHeight() / texture.getWidth();
            } else if (csm == ComputeSizeMethod.ScaleByDensity) {
                // Converts pixel sizes through Display.toGlSize instead of using a ratio.
                width = Display.toGlSize(texture.getWidth());
                height = Display.toGlSize(texture.getHeight());
            }

            invalidate();
        }
    }

    protected void invalidate() {
        // A null attributes field is the signal drawPrepareVertices uses to rebuild the grid.
        attributes = null;
    }

    public void setTexture(String texName, Texture texture) {
        super.setTexture(texName, texture);

        updateSize();
    }

    @Override
    protected void drawPrepareVertices() {
        // Regenerates before the base class reads the vertex count and binds the attributes.
        if (attributes == null) {
            generateVerticesData();
        }
        super.drawPrepareVertices();
    }
}
