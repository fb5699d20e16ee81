/*
 * Runs the bitmap mesh factory, which writes 0.jpg, 1.jpg and 2.jpg to the working directory. It
 * checks pixel colours to confirm that constraints and paths are drawn. The reads rely on the
 * factory writing the bare mesh first, then the constrained mesh, then test03's paths.
 */
package path.factories;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.junit.Test;

import path.collection.LongArrayList;
import path.data.DDLSMesh;
import path.util.PathUtils;

public class DDLSBitmapMeshFactoryTest {

    /**
     * Red counts only when red exceeds green by more than 50, which tolerates JPEG blur.
     */
    private static boolean isRed(BufferedImage image, int x, int y) {
        Color color = new Color(image.getRGB(x, y));
        return color.getRed() - color.getGreen() > 50;
    }

    @Test
    public void picturesShowTheConstraintsAndThePaths() throws Exception {
        // Deletes images from earlier runs so that the reads below see this run's output.
        for (int i = 0; i < 3; i++) {
            new File(i + ".jpg").delete();
        }
        DDLSMesh mesh = DDLSBitmapMeshFactory.buildFromBmpData();
        BufferedImage bare = ImageIO.read(new File("0.jpg"));
        BufferedImage constrained = ImageIO.read(new File("1.jpg"));
        // a side of the second polygon, red only once it is inserted
        assertFalse(isRed(bare, 900, 550));
        assertTrue(isRed(constrained, 900, 550));

        LongArrayList path = new LongArrayList();
        path.add(PathUtils.int2Long(50, 950));
        path.add(PathUtils.int2Long(950, 950));
        ArrayList<LongArrayList> paths = new ArrayList<>();
        paths.add(path);
        // A straight path along y 950 from x 50 to 950 is drawn into 2.jpg, where the pixel at
        // 500,950 should then be green.
        DDLSBitmapMeshFactory.test03(mesh, paths);
        Color color = new Color(ImageIO.read(new File("2.jpg")).getRGB(500, 950));
        assertTrue(color.getGreen() - color.getRed() > 50);
    }
}
