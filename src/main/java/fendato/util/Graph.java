package fendato.util;

/**
 * A Graph of nodes connected by optionally weighted edges.
 */
public class Graph {

	/**
	 * If w is false, weights stays null and every weight argument is ignored.
	 */
	public Graph(boolean w)
	{
		weighted = w;

		nodes = new Object[0];
		edges = new int[0][0];

		if (weighted)
		  weights = new double[0][0];
	}

	// add a node to the graph
	public void addNode(Object o)
	{
		nodes = appendObject(nodes, o);
		// Every node gets its own adjacency row at the same index, keeping nodes and edges
		// parallel.
		edges = appendIntArray(edges, new int[0]);

		if (weighted)
		  weights = appendDoubleArray(weights, new double[0]);
	}

	public void addEdge(Object from, Object to) {
	  addEdge(from, to, 1.0, true);
   }

	public void addEdge(Object from, Object to, boolean directed) {
	  addEdge(from, to, 1.0, directed);
   }

	public void addEdge(Object from, Object to, double weight) {
	  addEdge(from, to, weight, true);
   }

	/**
	 * Endpoints not yet in the graph are added first. Duplicate edges are not checked, so repeated
	 * calls append repeated entries.
	 */
	public void addEdge(Object from, Object to, double weight, boolean directed)
	{
		int fidx = indexOf(from);
		int tidx = indexOf(to);

		if (fidx < 0)
		{
			addNode(from);
			fidx = nodes.length - 1;
		}

		if (tidx < 0)
		{
			addNode(to);
			tidx = nodes.length - 1;
		}

		// Each append copies the whole row, so adding an edge costs time linear in the node's
		// degree.
		edges[fidx] = appendInt(edges[fidx], tidx);

		if (weighted)
		  weights[fidx] = appendDouble(weights[fidx], weight);

		if (!directed)
		{
			edges[tidx] = appendInt(edges[tidx], fidx);

			if (weighted)
			  weights[tidx] = appendDouble(weights[tidx], weight);
		}
	}

	/**
	 * Array of all nodes. Should be any number of Objects that have proper
	 * equals methods. These will be inserted into the array with indices 0..n,
	 * and that is how they will be referred to in the edge array.
	 */
	private Object[] nodes;

	/**
	 * Array of all edges. Stored in a 2D array, with each sub-array containing
	 * the indices of all nodes that are associated with that index.
	 * Assumes that edges are directed.
	 */
	private int[][] edges;

	/**
	 * Weights associated with edges. Should have edge[n][m] associated with
	 * weight[n][m].
	 */
	private double[][] weights;

	/**
	 * If set: this graph is weighted, if not, ignore all weights.
	 */
	private boolean weighted;

   /**
	 * Implements the breadth first search algorithm to get the shortest path
	 * between two nodes. This function does not use any weighting information,
	 * only the number of nodes to traverse. If weighting is to be applied, then
	 * an implementation of Djkstra's algorithm should be added. If the two can
	 * not be joined, then a null array will be returned.
	 *
	 * A trivial solution is presented if the two nodes are the same spot.
	 */
	public Object[] breadthFirstSearch(Object from, Object to)
	{
		// first query the graph to validate these nodes, and get indices
		int fidx = indexOf(from);
		int tidx = indexOf(to);

		if (fidx < 0 || tidx < 0)
		{
			return null;
		}
		else if (fidx == tidx)
		{
			// if the from and two indices match up, then we have a trivial case
			return new Object[] { from };
		}

		boolean[] checked = new boolean[nodes.length];
		int[] precede = new int[nodes.length];

		for (int r = 0; r < nodes.length; r++)
		{
			checked[r] = false;
			precede[r] = -1;
		}

		Queue queue = new Queue();

		checked[fidx] = true;
		queue.enqueue(new Integer(fidx));

		search:
		while (!queue.isEmpty())
		{
			int idx = ((Integer)queue.dequeue()).intValue();
			int[] neighbors = edges[idx];

			for (int t = 0; t < neighbors.length; t++)
			{
				if (!checked[neighbors[t]])
				{
					checked[neighbors[t]] = true;
					precede[neighbors[t]] = idx;

					// The search stops as soon as the target is discovered, so the path is one
					// with the fewest edges.
					if (neighbors[t] == tidx)
					{
						break search; // this breaks the loops
					}
					else
					{
					  queue.enqueue(new Integer(neighbors[t]));
					}
				}
			}
		}

		// test to see if the two nodes where connected...
		if (precede[tidx] < 0)
		{
			return null;
		}
		else
		{
			// unwind the precede desicions
			int[] indices = new int[nodes.length];
			int cur = -1;

			indices[++cur] = tidx;

			// Walks predecessors back from the target; a path has at most nodes.length entries,
			// which bounds the indices array.
			for (int e = 0; e < nodes.length; e++)
			{
				indices[cur+1] = precede[indices[cur]];

				if (indices[++cur] == fidx)
				{
					break;
				}
			}

			Object[] returnVal = new Object[cur+1];
			int idx = 0;

			// Reverses the backward walk so the result runs from 'from' to 'to', e.g. indices
			// [3,1,0] give nodes[0],nodes[1],nodes[3].
			while (cur >= 0)
			{
				returnVal[idx++] = nodes[indices[cur--]];
			}

			return returnVal;
		}
	}


	// Helper methods to do the array appending

	private int indexOf(Object o)
	{
		for (int j = 0; j < nodes.length; j++)
		{
			// The stored node's equals is used, so the lookup needs node objects with a proper
			// equals and never matches a null argument.
			if (nodes[j].equals(o))
			{
				return j;
			}
		}

		return -1;
	}

	private Object[] appendObject(Object[] o, Object adding)
	{
		Object[] otherObj = new Object[o.length + 1];
		System.arraycopy(o, 0, otherObj, 0, o.length);
		otherObj[o.length] = adding;

		return otherObj;
	}

	private int[] appendInt(int[] i, int adding)
	{
		int[] otherInt = new int[i.length + 1];
		System.arraycopy(i, 0, otherInt, 0, i.length);
		otherInt[i.length] = adding;

		return otherInt;
	}

	private int[][] appendIntArray(int[][] i, int[] adding)
	{
		int[][] otherInt = new int[i.length + 1][];
		System.arraycopy(i, 0, otherInt, 0, i.length);
		otherInt[i.length] = adding;

		return otherInt;
	}

	private double[] appendDouble(double[] i, double adding)
	{
		double[] otherDouble = new double[i.length + 1];
		System.arraycopy(i, 0, otherDouble, 0, i.length);
		otherDouble[i.length] = adding;

		return otherDouble;
	}

	private double[][] appendDoubleArray(double[][] i, double[] adding)
	{
		double[][] otherDouble = new double[i.length + 1][];
		System.arraycopy(i, 0, otherDouble, 0, i.length);
		otherDouble[i.length] = adding;

		return otherDouble;
	}
}
