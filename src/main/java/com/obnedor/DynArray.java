/*
 * Parses a string split on the mark characters 0xF8 to 0xFE into a tree of Node objects and writes
 * it back out, one nesting level per mark, with FM at the top. A leaf holds text, and a branch
 * holds a Vector of children that may contain null gaps left by setSize. Positions are 1-based.
 * The set and insert methods walk with getNode, which creates missing nodes and turns leaves into
 * branches. The toString, get and count methods walk with findNode, which returns null and never
 * changes the tree. Trees passed in or returned are deep-copied with copyNode.
 */
package com.obnedor;

import java.util.Vector;

/**
 * Delimited dynamic array, held as a tree of nodes split on the mark characters.
 */
public class DynArray
{
	/**
	 * After any constructor or setter this is non-null, holding either a leaf or a branch.
	 */
	protected Node root;

	/**
	 * Lower marks are deeper levels: FM separates top-level values, VM the values inside those,
	 * and so on down to SSSSSVM.
	 */
	public static final char IM = 0xFF;
	public static final char FM = 0xFE;
	public static final char AM = FM;
	public static final char VM = 0xFD;
	public static final char SVM = 0xFC;
	public static final char SSVM = 0xFB;
	public static final char SSSVM = 0xFA;
	public static final char SSSSVM = 0xF9;
	public static final char SSSSSVM = 0xF8;
	/**
	 * setBuffer never writes a separator below VM_MIN, and toString starts the top level at VM_MAX
	 * - 1, which is FM.
	 */
	public static final int VM_MIN = 0xF8;
	public static final int VM_MAX = 0xFF;

	public DynArray()
	{
		root = new Node("");
	}

	public DynArray(String value)
	{
		if (value == null)
		{
			root = new Node("");

		} else
		{
			setValue(value);
		}
	}

	public DynArray(DynArray value)
	{
		if (value == null)
		{
			root = new Node("");

		} else
		{
			root = copyNode(value.root);
		}
	}

	/**
	 * Calls value.toString(), so a null argument throws NullPointerException instead of giving an
	 * empty array.
	 */
	public DynArray(Object value)
	{
		this(value.toString());
	}

	/**
	 * copyNode turns a null node into an empty leaf, which is how get returns an empty array for a
	 * missing position.
	 */
	protected DynArray(Node value)
	{
		root = copyNode(value);
	}

	public void setValue(Object value)
	{
		setValue(value.toString());
	}

	public void setValue(DynArray value)
	{
		root = copyNode(value.root);
	}

	/**
	 * Each segment is stored at the path reached when its preceding mark is seen, and a mark bumps
	 * its own level and resets deeper ones to 1. Example "A" FM "B" VM "C": "A" goes to [1], "B"
	 * to [2], then "C" to [2,2]. getNode then pushes "B" down to [2,1], giving ["A",["B","C"]].
	 * Input with no marks still gives a branch root with one child, so count() is 1, and "" gives
	 * an empty branch.
	 */
	public void setValue(String value)
	{
		root = new Node(new Vector());
		int levels[] = new int[7];
		int start_pos = 0;
		int i, j;
		int index = 0;
		int length = 1;
		int char_length = value.length();

		for (j = 0; j < 7; j ++)
		{
			levels[j] = 1;
		}

		for (i = 0; i < char_length; i ++)
		{
			// Maps FM to 0, VM to 1 and so on, and 0xF8 to 6. IM gives -1 and any character below
			// 0xF8 gives more than 6, so both stay in the text.
			index = (6 - (value.charAt(i) - 0xf8));
			if ((index < 7) && (index >= 0))
			{
				// Empty segments between adjacent marks are not stored. For A FM FM C, "C" lands
				// at position 3, and position 2 stays a null gap that setBuffer still brackets
				// with marks.
				if (i > start_pos)
				{
					setValue(levels, length, value.substring(start_pos, i));
				}
				start_pos = i + 1;
				length = index + 1;
				levels[index] ++;
				for (j = length; j < 7; j ++)
				{
					levels[j] = 1;
				}
			}
		}
		if (start_pos < char_length)
		{
			setValue(levels, length, value.substring(start_pos));
		}
	}

	/**
	 * Only the first length entries of levels form the path, and getNode creates each step as
	 * needed.
	 */
	protected void setValue(int levels[], int length, String value)
	{
		Node node = root;
		int i;

		for (i = 0; i < length; i ++)
		{
			node = getNode(node, levels[i]);
		}
		node.setValue(value);
	}

	public void set(int am, String value)
	{
		// Zero means the whole array, so the root itself becomes a single leaf.
		if (am == 0)
		{
			root.setValue(value);
		} else
		{
			Node node = getNode(root, am);

			node.setValue(value);
		}
	}

	public void set(int am, int vm, String value)
	{
		// Deeper zero falls back to the shallower overload. getNode has no case for index 0, so am
		// must be nonzero (negative appends) when vm is not zero.
		if (vm == 0)
		{
			set(am, value);
		} else
		{
			Node node = getNode(getNode(root, am), vm);

			node.setValue(value);
		}
	}

	public void set(int am, int vm, int svm, String value)
	{
		if (svm == 0)
		{
			set(am, vm, value);
		} else
		{
			Node node = getNode(getNode(getNode(root, am), vm), svm);

			node.setValue(value);
		}
	}

	public void set(int levels[], String value)
	{
		int i;
		int length = levels.length;

		if (length < 1)
		{
			throw new IllegalArgumentException(
				"levels.length must be > 0");
		}

		// Drops trailing zeros, so {3,0,0} acts as set(3, value) and all zeros replace the root.
		for (i = (length - 1); (i >= 0); i--)
		{
			if (levels[i] != 0)
			{
				break;
			}
			length--;
		}

		if (length == 0)
		{
			root.setValue(value);
			return;
		}

		Node node = root;

		for (i = 0; i < length; i ++)
		{
			node = getNode(node, levels[i]);
		}

		node.setValue(value);
	}

	public void set(int am, DynArray value)
	{
		if (am == 0)
		{
			// Node.setValue(Node) adopts the copy's vector, so later changes to value do not reach
			// this array.
			root.setValue(copyNode(value.root));
		} else
		{
			Node node = getNode(root, am);

			node.setValue(copyNode(value.root));
		}
	}

	public void set(int am, int vm, DynArray value)
	{
		if (vm == 0)
		{
			set(am, value);
		} else
		{
			Node node = getNode(getNode(root, am), vm);

			node.setValue(copyNode(value.root));
		}
	}

	public void set(int am, int vm, int svm, DynArray value)
	{
		if (svm == 0)
		{
			set(am, vm, value);
		} else
		{
			Node node = getNode(getNode(getNode(root, am), vm), svm);

			node.setValue(copyNode(value.root));
		}
	}

	public void set(int levels[], DynArray value)
	{
		int i;
		int length = levels.length;

		if (length < 1)
		{
			throw new IllegalArgumentException(
				"levels.length must be > 0");
		}

		for (i = (length - 1); (i >= 0); i--)
		{
			if (levels[i] != 0)
			{
				break;
			}
			length--;
		}

		if (length == 0)
		{
			root.setValue(copyNode(value.root));
			return;
		}

		Node node = root;

		for (i = 0; i < length; i ++)
		{
			node = getNode(node, levels[i]);
		}

		node.setValue(copyNode(value.root));
	}

	/**
	 * A leaf root has only position 1, which is blanked rather than removed. removeElementAt
	 * shifts every later position down by one, and out-of-range positions do nothing.
	 */
	public void delete(int am)
	{
		if (am == 0)
		{
			root = new Node("");
		} else if (am < 0)
		{
			return;
		} else if (root.isLeaf)
		{
			if (am == 1) root.setValue("");
		} else if (root.vector.size() >= am)
		{
			root.vector.removeElementAt(am - 1);
		}
	}

	public void delete(int am, int vm)
	{
		if (vm == 0)
		{
			delete(am);
			return;
		}
		if ((vm < 0) || (am < 0))
		{
			return;
		}
		// A zero outer position above a nonzero inner one is read as position 1.
		if (am < 1) am = 1;
		Node node = root;
		if (node.isLeaf)
		{
			if ((am == 1) && (vm == 1)) node.setValue("");
		} else if (node.vector.size() >= am)
		{
			node = (Node)node.vector.elementAt(am - 1);
			if (node == null) return;
			if (node.isLeaf)
			{
				if (vm == 1) node.setValue("");
			} else if (node.vector.size() >= vm)
			{
				node.vector.removeElementAt(vm - 1);
			}
		}
	}

	public void delete(int am, int vm, int svm)
	{
		if (svm == 0)
		{
			delete(am, vm);
			return;
		}
		if ((vm < 0) || (am < 0) || (svm < 0))
		{
			return;
		}
		if (am < 1) am = 1;
		if (vm < 1) vm = 1;
		Node node = root;
		if (node.isLeaf)
		{
			if ((am == 1) && (vm == 1)) node.setValue("");
		} else if (node.vector.size() >= am)
		{
			node = (Node)node.vector.elementAt(am - 1);
			if (node == null) return;
			if (node.isLeaf)
			{
				if (vm == 1) node.setValue("");
			} else
			if (node.vector.size() >= vm)
			{
				node = (Node)node.vector.elementAt(vm - 1);
				if (node == null) return;
				if (node.isLeaf)
				{
					if (svm == 1) node.setValue("");
				} else if (node.vector.size() >= svm)
				{
					node.vector.removeElementAt(svm - 1);
				}
			}
		}
	}

	public void delete(int levels[])
	{
		int i;
		int length = levels.length;

		if (length < 1)
		{
			throw new IllegalArgumentException(
				"levels.length must be > 0");
		}

		// Any negative position makes the whole call do nothing.
		for (i = 0; i < length; i++)
		{
			if (levels[i] < 0)
			{
				return;
			}
		}
		for (i = (length - 1); (i >= 0); i--)
		{
			if (levels[i] != 0)
			{
				break;
			}
			length--;
		}
		if (length < 1)
		{
			root.setValue("");
			return;
		}

		Node node = root;
		Node last_node = node;

		for (i = 0; i < length; i ++)
		{
			if (node == null) return;
			int index = levels[i];
			// A leaf reached before the path ends is cleared only if every remaining position is 0
			// or 1. For example {2,1,1} blanks leaf "B" at position 2, while {2,3} leaves it
			// alone.
			if (node.isLeaf)
			{
				boolean clear = true;
				for (int l = i; (l < length); l++)
				{
					if ((levels[l] != 1) && (levels[l] != 0))
					{
						clear = false;
					}
				}
				if (clear) node.setValue("");
				return;
			} else if (node.vector.size() < index)
			{
				return;
			} else
			{
				// last_node trails one step behind, so the final removal is made from the parent
				// of the addressed element.
				last_node = node;
				node = (Node)node.vector.elementAt(index - 1);
			}
		}

		int index = levels[length - 1];

		if (last_node.vector.size() >= index) 
		{
			last_node.vector.removeElementAt(index - 1);
		}
	}

	public void insert(int am, String value)
	{
		if (am < 1)
		{
			throw new IllegalArgumentException(
				"Cannot insert to locations < 1");
		} else
		{
			insert(root, am, value);
		}
	}


	public void insert(int am, int vm, String value)
	{
		if ((am < 1) || (vm < 1))
		{
			throw new IllegalArgumentException(
				"Cannot insert to locations < 1");
		} else
		{
			insert(getNode(root, am), vm, value);
		}
	}

	public void insert(int am, int vm, int svm, String value)
	{
		if ((am < 1) || (vm < 1) || (svm < 1))
		{
			throw new IllegalArgumentException(
				"Cannot insert to locations < 1");
		} else
		{
			insert(getNode(getNode(root, am), vm), svm, value);
		}
	}


	public void insert(int[] levels, String value)
	{
		int i;
		int length = levels.length;

		if (length < 1)
		{
			throw new IllegalArgumentException(
				"levels.length must be > 0");
		}

		// Every position, not just the last, must be at least 1. The earlier ones are walked and
		// created with getNode, and the last is the insert point.
		for (i = 0; i < length; i++)
		{
			if (levels[i] < 1)
			{
				throw new IllegalArgumentException(
					"Cannot insert to locations < 1");
			}
		}
		Node node = root;

		for (i = 0; i < (length - 1); i ++)
		{
			node = getNode(node, levels[i]);
		}
		insert(node, levels[length - 1], value);
	}

	/**
	 * A leaf becomes a branch first. An empty leaf gives no children, and a non-empty leaf's text
	 * becomes position 1. Inside the range, later elements shift up: ["A","B"] with "X" at 2 gives
	 * ["A","X","B"]. Past the end, setSize pads with nulls: "X" at 5 gives
	 * ["A","B",null,null,"X"].
	 */
	protected void insert(Node node, int index, String value)
	{
		if (node.isLeaf)
		{
			if (node.data.equals(""))
			{
				node.setValue(new Vector());
			} else
			{
				Vector vector = new Vector();
				vector.addElement(new Node(node));
				node.setValue(vector);
			}
		}
		if (index <= node.vector.size())
		{
			node.vector.insertElementAt(new Node(value), index - 1);
		} else
		{
			node.vector.setSize(index);
			node.vector.setElementAt(new Node(value), index - 1);
		}
	}

	public void insert(int am, DynArray value)
	{
		if (am < 1)
		{
			throw new IllegalArgumentException(
				"Cannot insert to locations < 1");
		} else
		{
			insert(root, am, value);
		}
	}


	public void insert(int am, int vm, DynArray value)
	{
		if ((am < 1) || (vm < 1))
		{
			throw new IllegalArgumentException(
				"Cannot insert to locations < 1");
		} else
		{
			insert(getNode(root, am), vm, value);
		}
	}

	public void insert(int am, int vm, int svm, DynArray value)
	{
		if ((am < 1) || (vm < 1) || (svm < 1))
		{
			throw new IllegalArgumentException(
				"Cannot insert to locations < 1");
		} else
		{
			insert(getNode(getNode(root, am), vm), svm, value);
		}
	}


	public void insert(int[] levels, DynArray value)
	{
		int i;
		int length = levels.length;

		if (length < 1)
		{
			throw new IllegalArgumentException(
				"levels.length must be > 0");
		}

		for (i = 0; i < length; i++)
		{
			if (levels[i] < 1)
			{
				throw new IllegalArgumentException(
					"Cannot insert to locations < 1");
			}
		}
		Node node = root;

		for (i = 0; i < (length - 1); i ++)
		{
			node = getNode(node, levels[i]);
		}
		insert(node, levels[length - 1], value);
	}

	protected void insert(Node node, int index, DynArray value)
	{
		if (node.isLeaf)
		{
			if (node.data.equals(""))
			{
				node.setValue(new Vector());
			} else
			{
				Vector vector = new Vector();
				vector.addElement(new Node(node));
				node.setValue(vector);
			}
		}
		if (index <= node.vector.size())
		{
			// The copied tree is wrapped as one element, so a DynArray holding several values is
			// placed one level deeper as a single entry.
			node.vector.insertElementAt(new Node(copyNode(value.root)), index - 1);
		} else
		{
			node.vector.setSize(index);
			node.vector.setElementAt(new Node(copyNode(value.root)), index - 1);
		}
	}

	public String toString()
	{
		// VM_MAX - 1 is FM, and setBuffer steps one mark lower per nested level.
		return toString(root, VM_MAX - 1);
	}

	public String toString(int am)
	{
		if (am < 0)
		{
			return "";
		} else if (am == 0)
		{
			return toString();
		}
		// findNode reads without creating, and any missing step yields "".
		Node node = findNode(root, am);

		if (node == null)
		{
			return "";
		} else if (node.isLeaf)
		{
			return node.data;
		}
		// A branch at the first level is joined with VM, the mark it had inside the full string.
		return toString(node, VM_MAX - 2);
	}

	public String toString(int am, int vm)
	{
		if ((am < 0) || (vm < 0))
		{
			return "";
		} else if (vm == 0)
		{
			return toString(am);
		}
		Node node = findNode(findNode(root, am), vm);

		if (node == null)
		{
			return "";
		} else if (node.isLeaf)
		{
			return node.data;
		}
		return toString(node, VM_MAX - 3);
	}

	public String toString(int am, int vm, int svm)
	{
		if ((am < 0) || (vm < 0) || (svm < 0))
		{
			return "";
		} else if (svm == 0)
		{
			return toString(am, vm);
		}
		Node node = findNode(findNode(findNode(root, am), vm), svm);

		if (node == null)
		{
			return "";
		} else if (node.isLeaf)
		{
			return node.data;
		}
		return toString(node, VM_MAX - 4);
	}

	public String toString(int levels[])
	{
		int i;
		int length = levels.length;

		if (length < 1)
		{
			throw new IllegalArgumentException(
				"levels.length must be > 0");
		}

		for (i = 0; i < length; i++)
		{
			if (levels[i] < 0)
			{
				return "";
			}
		}
		for (i = (length - 1); (i >= 0); i--)
		{
			if (levels[i] != 0)
			{
				break;
			}
			length--;
		}
		Node node = root;

		for (i = 0; i < length; i ++)
		{
			node = findNode(node, levels[i]);
		}

		if (node == null)
		{
			return "";
		} else if (node.isLeaf)
		{
			return node.data;
		} else
		{
			// The separator drops one mark per path entry, so a two-entry path joins children with
			// 0xFC (SVM).
			return toString(node, VM_MAX - 1 - length);
		}
	}

	protected String toString(Node root, int separator)
	{
		StringBuffer buf = new StringBuffer();

		setBuffer(buf, root, separator);
		return buf.toString();
	}

	public DynArray get(int am)
	{
		if (am == 0)
		{
			// Zero returns a deep copy of the whole array.
			return new DynArray(this);
		}

		Node node = findNode(root, am);
		// A leaf root answers position 1 with itself, so get(1) copies the whole leaf, and a
		// missing position gives an empty array.
		return new DynArray(node);
	}

	public DynArray get(int am, int vm)
	{
		if (vm == 0)
		{
			return get(am);
		} else if ((am < 0) || (vm < 0))
		{
			return new DynArray();
		}

		Node node = findNode(findNode(root, am), vm);
		return new DynArray(node);
	}

	public DynArray get(int am, int vm, int svm)
	{
		if (svm == 0)
		{
			return get(am, vm);
		} else if ((am < 0) || (vm < 0) || (svm < 0))
		{
			return new DynArray();
		}

		Node node = findNode(findNode(findNode(root, am), vm), svm);
		return new DynArray(node);
	}

	public DynArray get(int levels[])
	{
		int i;
		int length = levels.length;

		if (length < 1)
		{
			throw new IllegalArgumentException(
				"levels.length must be > 0");
		}

		for (i = 0; i < length; i++)
		{
			if (levels[i] < 0)
			{
				return new DynArray();
			}
		}
		for (i = (length - 1); (i >= 0); i--)
		{
			if (levels[i] != 0)
			{
				break;
			}
			length--;
		}
		Node node = root;

		for (i = 0; i < length; i ++)
		{
			node = findNode(node, levels[i]);
		}

		if (node == null)
		{
			return new DynArray();
		}
		return new DynArray(node);
	}

	/**
	 * A leaf counts 0 when empty, otherwise 1. A branch counts its Vector size, including null
	 * gaps, so A FM FM C counts 3.
	 */
	public int count()
	{
		if (root.isLeaf)
		{
			if (root.data.equals(""))
			{
				return 0;
			} else
			{
				return 1;
			}
		} else
		{
			return root.vector.size();
		}
	}

	public int count(int am)
	{
		if (am < 0)
		{
			return 0;
		}

		Node node = root;

		node = findNode(root, am);

		if (node == null)
		{
			return 0;
		} else if (node.isLeaf)
		{
			if (node.data.equals(""))
			{
				return 0;
			} else
			{
				return 1;
			}
		} else
		{
			return node.vector.size();
		}
	}

	public int count(int am, int vm)
	{
		if ((am < 0) || (vm < 0))
		{
			return 0;
		}

		Node node = root;

		node = findNode(findNode(root, am), vm);

		if (node == null)
		{
			return 0;
		} else if (node.isLeaf)
		{
			if (node.data.equals(""))
			{
				return 0;
			} else
			{
				return 1;
			}
		} else
		{
			return node.vector.size();
		}
	}

	public int count(int am, int vm, int svm)
	{
		if ((am < 0) || (vm < 0) || (svm < 0))
		{
			return 0;
		}

		Node node = root;

		node = findNode(findNode(findNode(root, am), vm), svm);

		if (node == null)
		{
			return 0;
		} else if (node.isLeaf)
		{
			if (node.data.equals(""))
			{
				return 0;
			} else
			{
				return 1;
			}
		} else
		{
			return node.vector.size();
		}
	}

	public int count(int levels[])
	{
		int i;
		int length = levels.length;

		if (length < 1)
		{
			throw new IllegalArgumentException(
				"levels.length must be > 0");
		}

		for (i = 0; i < length; i++)
		{
			if (levels[i] < 0)
			{
				return 0;
			}
		}
		for (i = (length - 1); (i >= 0); i--)
		{
			if (levels[i] != 0)
			{
				break;
			}
			length--;
		}
		Node node = root;

		for (i = 0; i < length; i ++)
		{
			node = findNode(node, levels[i]);
		}

		if (node == null)
		{
			return 0;
		} else if (node.isLeaf)
		{
			if (node.data.equals(""))
			{
				return 0;
			} else
			{
				return 1;
			}
		} else
		{
			return node.vector.size();
		}
	}

	/**
	 * Dispatches on the runtime type. EDynArray is tested before DynArray so its string-comparing
	 * overload wins, and any other type falls back to identity.
	 */
	public boolean equals(Object value)
	{
		if (value instanceof String)
		{
			return equals((String)value);
		} else if (value instanceof EDynArray)
		{
			return equals((EDynArray)value);
		} else if (value instanceof DynArray)
		{
			return equals((DynArray)value);
		} else
		{
			return super.equals(value);
		}
	}

	public boolean equals(String value)
	{
		// A leaf compares its raw text, while a branch compares its serialized form with marks.
		if (root.isLeaf)
		{
			return root.data.equals(value);
		} else
		{
			return toString().equals(value);
		}
	}

	public boolean equals(DynArray value)
	{
		return compareDynArrays(this, value);
	}

	public boolean equals(EDynArray value)
	{
		return toString().equals(value.toString());
	}

	/**
	 * Compares counts, then recurses element by element through get, which deep-copies each
	 * subtree. Counts of 0 or 1 compare serialized text, so a null gap (copied as an empty leaf)
	 * equals an empty leaf.
	 */
	protected boolean compareDynArrays(DynArray one, DynArray two)
	{
		if (one == two) return true;
		if ((one == null) || (two == null)) return false;
		int one_ct = one.count();
		int two_ct = two.count();
		if (one_ct != two_ct) return false;
		if ((one_ct == 0) || (one_ct == 1))
		{
			return one.toString().equals(two.toString());
		} else
		{
			for (int i = 1; i <= one_ct; i++)
			{
				if (!compareDynArrays(one.get(i), two.get(i)))
				{
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * Returns null instead of growing the tree. A null root passes straight through, so calls like
	 * findNode(findNode(root, am), vm) can be chained. Index 0 returns the node itself, and a leaf
	 * answers only index 1.
	 */
	protected Node findNode(Node root, int index)
	{
		if (index == 0)
		{
			return root;
		}
		else if (index < 0)
		{
			return null;
		}
		else if (root == null)
		{
			return null;
		}
		else if (root.isLeaf)
		{
			if (index == 1)
			{
				return root;
			} else
			{
				return null;
			}
		} else if (index > root.vector.size())
		{
			return null;
		} else
		{
			return (Node)root.vector.elementAt(index - 1);
		}
	}

	/**
	 * A leaf is first turned into a branch whose position 1 holds its old text. A negative index
	 * appends: with children ["A","B"] it picks 3, but with ["A",""] it reuses 2. Missing slots
	 * are padded with nulls, and only the slot returned is filled with an empty leaf.
	 */
	protected Node getNode(Node root, int index)
	{
		Node result;

		if (root.isLeaf)
		{
			Node temp = new Node(root);
			root.setValue(new Vector());
			root.vector.addElement(temp);
			if (index == 1)
			{
				return temp;
			}
		}
		if (index < 0)
		{
			if (root.vector.size() == 0)
			{
				index = 1;
			} else
			{
				int size = root.vector.size();
				Node temp = (Node)root.vector.elementAt(size - 1);

				if ((temp != null) && temp.isLeaf && temp.data.equals(""))
				{
					index = size;
				} else
				{
					index = size + 1;
				}
			}
		}
		if (index > root.vector.size())
		{
			root.vector.setSize(index);
		}
		result = (Node)root.vector.elementAt(index - 1);
		if (result == null)
		{
			result = new Node("");
			root.vector.setElementAt(result, index - 1);
		}
		return result;
	}

	/**
	 * The recursive deep copy always returns a new node, never null.
	 */
	protected Node copyNode(Node from)
	{
		if (from == null)
		{
			return new Node("");
		} else if (from.isLeaf)
		{
			return new Node(from.data);
		} else
		{
			Vector temp = new Vector();

			copyVector(temp, from.vector);
			return new Node(temp);
		}
	}

	protected void copyVector(Vector to, Vector from)
	{
		int size = from.size();
		// setSize pads with nulls and only non-null children are set, so gaps survive the copy at
		// the same positions.
		to.setSize(size);

		for (int i = 0; i < size; i ++)
		{
			Node node = (Node)from.elementAt(i);

			if (node != null)
			{
				if (node.isLeaf)
				{
					to.setElementAt(new Node(node.data), i);
				} else
				{
					Vector temp = new Vector();
					to.setElementAt(new Node(temp), i);
					copyVector(temp, node.vector);
				}
			}
		}
	}

	/**
	 * seps gathers one mark per element and is written only before the next non-null child. So
	 * [null,"B"] gives FM B, ["A",null,"C"] gives A FM FM C, and a trailing null adds nothing. A
	 * trailing empty leaf still gets its mark, so ["A",""] gives A FM.
	 */
	protected void setBuffer(StringBuffer buf, Node root, int separator)
	{
		if (root.isLeaf)
		{
			buf.append(root.data);
		} else
		{
			Vector vector = root.vector;
			int size = vector.size();
			StringBuffer seps = new StringBuffer();

			for (int i = 0; i < size; i ++)
			{
				Node node = (Node)vector.elementAt(i);

				if (node != null)
				{
					buf.append(seps);
					seps = new StringBuffer();
					if (node.isLeaf)
					{
						buf.append(node.data);
					} else
					{
						setBuffer(buf, node, Math.max(separator - 1, VM_MIN));
					}
				}
				seps.append((char)separator);
			}
		}
	}

	public void debugPrint()
	{
		debugPrint(root, 0);
	}

	/**
	 * Prints each child's 1-based position, then leaf text one level deeper, recursing into
	 * branches with offs plus one. A null gap prints only its position.
	 */
	public void debugPrint(Node root, int offs)
	{
		if (root.isLeaf)
		{
			System.out.println(root.data);
		} else
		{
			Vector vector = root.vector;
			int ct = vector.size();
			for (int i = 0; i < ct; i++)
			{
				System.out.println(Tools.padRight("", '\t', offs) + Tools.padRight("" + (i + 1), '0', 3));
				Node node = (Node)vector.elementAt(i);
				if (node != null)
				{
					if (node.isLeaf)
					{
						System.out.println(Tools.padRight("", '\t', offs + 1) + node.data);
					} else
					{
						debugPrint(node, offs + 1);
					}
				}
			}
		}
	}

	/**
	 * Joins the positions with ", ", so {2,1,3} gives "2, 1, 3". An empty array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public String parseLevels(int levels[])
	{
		String result = "";
		for(int e = 0; e< levels.length - 1; e++)
		{
			result += levels[e] + ", ";
		}
		result += levels[levels.length - 1];
		return result;
	}
	

	/**
	 * isLeaf chooses which field is meaningful: data for a leaf, vector for a branch. Each
	 * setValue clears the other field to keep that rule.
	 */
	class Node
	{
		public boolean isLeaf;
		public Vector vector;
		public String data;

		public Node(Vector vector)
		{
			isLeaf = false;
			this.vector = vector;
		}

		public Node(String data)
		{
			isLeaf = true;
			this.data = data;
		}

		/**
		 * Shares the other node's vector instead of copying it. getNode and insert use this to
		 * keep a leaf's old content in a new child just before the original node is reassigned as
		 * a branch.
		 */
		public Node(Node node)
		{
			vector = node.vector;
			data = node.data;
			isLeaf = node.isLeaf;
		}

		public void setValue(String data)
		{
			vector = null;
			this.data = data;
			isLeaf = true;
		}

		public void setValue(Vector vector)
		{
			this.vector = vector;
			data = null;
			isLeaf = false;
		}

		/**
		 * Adopts the given node's vector by reference, and the callers in this class pass fresh
		 * copies from copyNode.
		 */
		public void setValue(Node node)
		{
			vector = node.vector;
			data = node.data;
			isLeaf = node.isLeaf;
		}

		public String toString()
		{
			return isLeaf ? ("Data: " + data) : vector.toString();
		}
	}
}
