/*
 * Holds an axis-aligned rectangle as an origin plus a size, and combines two of them into the
 * smallest rectangle that covers both.
 */
package unnamed;

public class Bounds
{
   public int x;
   public int y;
   public int width;
   public int height;

   public Bounds(int x, int y, int width, int height)
   {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
   }
   
   /**
    * Takes the smaller x and y as the origin and the larger right and bottom edges as the far
    * corner: (0,0,10,5) and (4,2,10,10) give (0,0,14,12).
    */
   public static Bounds union(Bounds b1, Bounds b2)
   {
      int minX = Integer.MAX_VALUE;
      int minY = Integer.MAX_VALUE;
      int maxX = Integer.MIN_VALUE;
      int maxY = Integer.MIN_VALUE;
      
      if (b1.x < minX) minX = b1.x;
      if (b1.y < minY) minY = b1.y;
      if (b2.x < minX) minX = b2.x;
      if (b2.y < minY) minY = b2.y;
      
      int x21 = b1.x + b1.width;
      int x22 = b2.x + b2.width;
      int y21 = b1.y + b1.height;
      int y22 = b2.y + b2.height;      
      
      if (x21 > maxX) maxX = x21;
      if (y21 > maxY) maxY = y21;
      if (x22 > maxX) maxX = x22;
      if (y22 > maxY) maxY = y22;
      
      return new Bounds(minX, minY, maxX - minX, maxY - minY);
   }

   public String toString()
   {
      return "" + x + ", " + y + ", " + width + ", " + height;
   }
}
