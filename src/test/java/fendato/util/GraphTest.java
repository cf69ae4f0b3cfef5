/*
 * Checks that breadth-first search returns the path of nodes from start to goal, shortest by edge
 * count, and returns null when the goal is unreachable or unknown.
 */
package fendato.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class GraphTest {
   @Test
   public void breadthFirstSearchFindsShortestPath() {
      Graph g = new Graph(false);
      g.addEdge("a", "b");
      g.addEdge("b", "c");
      g.addEdge("c", "d");
      g.addEdge("a", "c");
      g.addNode("e");

      assertArrayEquals(new Object[] {"a", "c", "d"}, g.breadthFirstSearch("a", "d"));
      assertArrayEquals(new Object[] {"b"}, g.breadthFirstSearch("b", "b"));
      // directed edges: no way back
      assertNull(g.breadthFirstSearch("d", "a"));
      assertNull(g.breadthFirstSearch("a", "e"));
      assertNull(g.breadthFirstSearch("a", "x"));
   }

   @Test
   public void undirectedEdgesGoBothWays() {
      Graph g = new Graph(true);
      g.addEdge("x", "y", 2.0, false);
      g.addEdge("y", "z", 1.0, false);

      // Both edges are walked against the order in which they were added, from z back to x.
      assertArrayEquals(new Object[] {"z", "y", "x"}, g.breadthFirstSearch("z", "x"));
   }
}
