/*
 * A mutable 2D point that doubles as a vector from the origin, with public x and y fields. set,
 * substract, normalize and scale change this object in place rather than returning a new one, so a
 * caller that still needs the old coordinates should clone first; distanceTo, the length getters
 * and toString only read.
 */
package path.data.math;

/**
 * 2D点
 * */
@SuppressWarnings("unused")
public class DDLSPoint2D {

    public double x;
    public double y;

    public DDLSPoint2D(){
        this.x = 0;
        this.y = 0;
    }

    public DDLSPoint2D(double x,double y){
        this.x = x;
        this.y = y;
    }

    public void transform(DDLSMatrix2D m){
        m.tranform(this);
    }

    public void set(double x,double y){
        this.x = x;
        this.y = y;
    }

    public DDLSPoint2D clone(){
        return new DDLSPoint2D(this.x,this.y);
    }

    public void substract(DDLSPoint2D p){
        this.x -= p.x;
        this.y -= p.y;
    }

    /** 返回向量长度的平方 */
    public double getLengthSquared(){
        return this.x*this.x + this.y*this.y;
    }

    /** 向量长度 */
    public double getLength(){
        return Math.sqrt(getLengthSquared());
    }

    /** 单位化(标准化)此向量 */
    public void normalize(){
        // A zero-length vector divides 0 by 0 here and leaves both components NaN.
        double norm = getLength();
        this.x /= norm;
        this.y /= norm;
    }

    public void scale(double scale){
        this.x *= scale;
        this.y *= scale;
    }

    /** 到某点的距离 */
    public double distanceTo(DDLSPoint2D vec){
        double dx = this.x - vec.x;
        double dy = this.y - vec.y;
        return Math.sqrt(dx*dx + dy*dy);
    }

    public String toString(){
        return "x " + this.x + " y " + this.y;
    }
}
