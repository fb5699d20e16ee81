/*
 * Builds a sample mesh and renders meshes to JPEG images for inspection. buildFromBmpData starts
 * from a 1000 by 1000 rectangle mesh, inserts the edges of two hard-coded polygons as constraint
 * segments, and snapshots the mesh before and after. The snapshot methods walk every vertex, then
 * that vertex's incoming edges, drawing edges and the ids of each edge and its opposite; test03
 * adds paths on top. test02 and test03 share a static counter that names their output files 0.jpg,
 * 1.jpg and so on in the working directory, in call order.
 */
package path.factories;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.imageio.ImageIO;

import path.collection.LongArrayList;
import path.data.DDLSEdge;
import path.data.DDLSMesh;
import path.data.DDLSVertex;
import path.iterators.IteratorFromMeshToVertices;
import path.iterators.IteratorFromVertexToIncomingEdges;
import path.util.PathUtils;

@SuppressWarnings({"unused", "Duplicates", "SameParameterValue"})
public class DDLSBitmapMeshFactory {

    /**
     * 用固定的多边形创建三角网, 插入约束前后各输出一张图片
     * */
    public static DDLSMesh buildFromBmpData(){
        // Each polygon is a flat x,y list that repeats its first point at the end.
        List<int[]> polygons = new ArrayList<>();

        polygons.add(new int[]{100,0,500,0,200,400,100,0});
        polygons.add(new int[]{900,300,500,500,900,800,900,300});

        DDLSMesh mesh = DDLSRectMeshFactory.buildRectangle(1000,1000);

        test02(mesh);

        for (int[] polygon : polygons) {
            int i = 0;
            // Joins each point to the next; for an 8-value polygon the loop inserts segments
            // starting at i = 0, 2 and 4, then exits with i = 6, the index of the last pair.
            for (; i < polygon.length - 2; i+=2) {
                mesh.insertConstraintSegment(polygon[i],
                        polygon[i+1],polygon[i+2],polygon[i+3]);
            }
            // Closing segment from the first point to the pair at i, the last pair left by the
            // loop.
            mesh.insertConstraintSegment(polygon[0],
                    polygon[1],polygon[i],polygon[i+1]);
        }

        test02(mesh);

        return mesh;
    }

    // Each test02 or test03 call uses the current value as its file name, then increments it.
    static int idx = 0;

    /** 把三角网的边(约束边红色, 其余黄色)和边id画到jpg图片中 */
    public static void test02(DDLSMesh mesh){
        int width = mesh.getWidth();
        int height = mesh.getHeight();

        File file = new File((idx++)+".jpg");

        BufferedImage bi = new BufferedImage(width, height,
                BufferedImage.TYPE_INT_RGB);

        Graphics2D g2 = (Graphics2D) bi.getGraphics();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setBackground(Color.WHITE);
        g2.fillRect(0, 0, width, height);

        g2.setColor(Color.black);

        IteratorFromMeshToVertices iterVertices = new IteratorFromMeshToVertices();
        iterVertices.setFromMesh(mesh);
        IteratorFromVertexToIncomingEdges iterEdges = new IteratorFromVertexToIncomingEdges();

        // A vertex is added before its own edges are drawn, and vertices outside the mesh
        // rectangle are still added.
        HashSet<DDLSVertex> dictVerticesDone = new HashSet<>();

        DDLSVertex vertex;
        while((vertex = iterVertices.next()) != null){
            dictVerticesDone.add(vertex);
            if(!vertexIsInsideAABB(vertex, mesh)){
                continue;
            }
            iterEdges.setFromVertex(vertex);
            DDLSEdge eIn;
            while((eIn = iterEdges.next()) != null){
                // This pair of half-edges was already considered at its origin vertex, so each
                // edge is drawn at most once, and only when the endpoint the iterator reaches
                // first lies inside the rectangle.
                if(dictVerticesDone.contains(eIn.originVertex)){
                    continue;
                }
                // Constrained edges are red, all others yellow.
                if(eIn.isConstrained()){
                    g2.setColor(Color.red);
                } else {
                    g2.setColor(Color.yellow);
                }
                g2.drawLine((int)eIn.originVertex.x, (int)eIn.originVertex.y,
                        (int)eIn.getDestVertex().x, (int)eIn.getDestVertex().y);

                g2.setColor(Color.green);
                if (eIn.originVertex.x > eIn.getDestVertex().x){
                    // Labels sit 20 pixels up-left of the midpoint for this half-edge and 20
                    // pixels down-right for its opposite; the int cast applies to the sum before
                    // integer halving, so endpoints (100,0) and (500,0) put labels at (280,-20)
                    // and (320,20).
                    g2.drawString(String.valueOf(eIn.getId()),(int)(eIn.originVertex.x + eIn.getDestVertex().x)/2 - 20,(int)(eIn.originVertex.y + eIn.getDestVertex().y)/2 - 20);
                    // Switches to the opposite half-edge so the second label shows its id; eIn is
                    // not used again in this pass of the loop.
                    eIn = eIn.getOppositeEdge();
                    g2.drawString(String.valueOf(eIn.getId()),(int)(eIn.originVertex.x + eIn.getDestVertex().x)/2 + 20,(int)(eIn.originVertex.y + eIn.getDestVertex().y)/2 + 20);

                } else {
                    g2.drawString(String.valueOf(eIn.getId()),(int)(eIn.originVertex.x + eIn.getDestVertex().x)/2 - 20,(int)(eIn.originVertex.y + eIn.getDestVertex().y)/2 - 20);
                    eIn = eIn.getOppositeEdge();
                    g2.drawString(String.valueOf(eIn.getId()),(int)(eIn.originVertex.x + eIn.getDestVertex().x)/2 + 20,(int)(eIn.originVertex.y + eIn.getDestVertex().y)/2 + 20);

                }

            }
        }

        // A failed write is only printed; the method returns normally and the caller is not told.
        try {
            ImageIO.write(bi, "jpg", file);
        } catch (IOException e) {
            System.out.println("生成图片出错........");
            e.printStackTrace();
        }
    }

    /** 同test02, 另外用绿色画出list中的路径 */
    public static void test03(DDLSMesh mesh, ArrayList<LongArrayList> list){
        int width = mesh.getWidth();
        int height = mesh.getHeight();

        File file = new File((idx++)+".jpg");

        BufferedImage bi = new BufferedImage(width, height,
                BufferedImage.TYPE_INT_RGB);

        Graphics2D g2 = (Graphics2D) bi.getGraphics();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setBackground(Color.WHITE);
        g2.fillRect(0, 0, width, height);

        g2.setColor(Color.black);

        IteratorFromMeshToVertices iterVertices = new IteratorFromMeshToVertices();
        iterVertices.setFromMesh(mesh);
        IteratorFromVertexToIncomingEdges iterEdges = new IteratorFromVertexToIncomingEdges();

        HashSet<DDLSVertex> dictVerticesDone = new HashSet<>();

        DDLSVertex vertex;
        while((vertex = iterVertices.next()) != null){
            dictVerticesDone.add(vertex);
            if(!vertexIsInsideAABB(vertex, mesh)){
                continue;
            }
            iterEdges.setFromVertex(vertex);
            DDLSEdge eIn;
            while((eIn = iterEdges.next()) != null){
                if(dictVerticesDone.contains(eIn.originVertex)){
                    continue;
                }
                if(eIn.isConstrained()){
                    g2.setColor(Color.red);
                } else {
                    g2.setColor(Color.yellow);
                }
                g2.drawLine((int)eIn.originVertex.x, (int)eIn.originVertex.y,
                        (int)eIn.getDestVertex().x, (int)eIn.getDestVertex().y);

                g2.setColor(Color.green);
                if (eIn.originVertex.x > eIn.getDestVertex().x){
                    g2.drawString(String.valueOf(eIn.getId()),(int)(eIn.originVertex.x + eIn.getDestVertex().x)/2 - 20,(int)(eIn.originVertex.y + eIn.getDestVertex().y)/2 - 20);
                    eIn = eIn.getOppositeEdge();
                    g2.drawString(String.valueOf(eIn.getId()),(int)(eIn.originVertex.x + eIn.getDestVertex().x)/2 + 20,(int)(eIn.originVertex.y + eIn.getDestVertex().y)/2 + 20);

                } else {
                    g2.drawString(String.valueOf(eIn.getId()),(int)(eIn.originVertex.x + eIn.getDestVertex().x)/2 - 20,(int)(eIn.originVertex.y + eIn.getDestVertex().y)/2 - 20);
                    eIn = eIn.getOppositeEdge();
                    g2.drawString(String.valueOf(eIn.getId()),(int)(eIn.originVertex.x + eIn.getDestVertex().x)/2 + 20,(int)(eIn.originVertex.y + eIn.getDestVertex().y)/2 + 20);

                }

            }
        }


        // Each LongArrayList is one path; each long is split with PathUtils.getHighInt as x and
        // getLowInt as y, and consecutive points are joined into a polyline.
        g2.setColor(Color.green);
        int len = list.size();
        for (int i = 0; i < len; i++) {
            long value = list.get(i).get(0);
            int preX = PathUtils.getHighInt(value),preY = PathUtils.getLowInt(value);
            // This local idx shadows the static file counter, which stays untouched here; a path
            // with one point draws nothing.
            for (int idx = 1; idx < list.get(i).size(); idx++) {
                value = list.get(i).get(idx);
                int x = PathUtils.getHighInt(value),y = PathUtils.getLowInt(value);
                g2.drawLine(preX, preY, x, y);
                preX = x;preY = y;
            }
        }


        try {
            ImageIO.write(bi, "jpg", file);
        } catch (IOException e) {
            System.out.println("生成图片出错........");
            e.printStackTrace();
        }
    }

    private static boolean vertexIsInsideAABB(DDLSVertex vertex, DDLSMesh mesh) {
        // Bounds are inclusive, so a vertex exactly on the rectangle's border counts as inside;
        // since the tests are negated comparisons, a NaN coordinate also passes.
        return !(vertex.x < 0) && !(vertex.x > mesh.getWidth())

                && !(vertex.y < 0) && !(vertex.y > mesh.getHeight());

    }

    // Draws polygons given as flat x,y Double lists into a fixed 1000 by 1000 image at a fixed
    // file path, without using the shared counter.
    private static void test01(List<List<Double>> polygons){
        int width = 1000;
        int height = 1000;

        File file = new File("D:/image.jpg");

        BufferedImage bi = new BufferedImage(width, height,
                BufferedImage.TYPE_INT_RGB);

        Graphics2D g2 = (Graphics2D) bi.getGraphics();
        g2.setBackground(Color.WHITE);

        for (List<Double> list : polygons) {
            for (int idx = 0; idx < list.size(); idx+=2) {
                // Every pair but the last joins the next pair and the last pair joins back to the
                // first; for {0,0,10,0,10,10} the segments are (0,0)-(10,0), (10,0)-(10,10) and
                // (10,10)-(0,0).
                if(idx < list.size() - 2){
                    g2.drawLine(list.get(idx).intValue(),
                            list.get(idx+1).intValue(),
                            list.get(idx+2).intValue(),
                            list.get(idx+3).intValue());
                } else {
                    g2.drawLine(list.get(idx).intValue(),
                            list.get(idx+1).intValue(),
                            list.get(0).intValue(),
                            list.get(1).intValue());
                }
            }
        }
        try {
            ImageIO.write(bi, "jpg", file);
        } catch (IOException e) {
            System.out.println("生成图片出错........");
            e.printStackTrace();
        }
    }
}
