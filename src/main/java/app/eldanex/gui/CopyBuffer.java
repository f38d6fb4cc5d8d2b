/*
 * Holds copied tree content: an optional database node as root plus separate lists of collections,
 * indices, buckets, views and system collections, and builds a label for it.
 */
package app.eldanex.gui;

import java.util.ArrayList;
import java.util.List;

import mongo.utils.PluralText;
import t3.utils.opentree.DatabaseNode;

public class CopyBuffer {
	DatabaseNode root = null;
	List collections = new ArrayList();
	List indices = new ArrayList();
	List buckets = new ArrayList();
	List views = new ArrayList();
	List systemCollections = new ArrayList();

	/**
	 * Empty only when root is unset and all five lists are empty.
	 */
	boolean isEmpty() {
		return root == null 
				&& this.collections.isEmpty() 
				&& this.buckets.isEmpty() 
				&& this.views.isEmpty() 
				&& this.systemCollections.isEmpty() 
				&& this.indices.isEmpty();
	}

	boolean hasRoot() {
		return root != null;
	}

	boolean hasCollections() {
		return !this.collections.isEmpty();
	}

	boolean hasBuckets() {
		return !this.buckets.isEmpty();
	}
	
	boolean hasViews() {
		return !this.views.isEmpty();
	}

	boolean hasSystemCollections() {
		return !this.systemCollections.isEmpty();
	}

	boolean hasIndices() {
		return !this.indices.isEmpty();
	}

	@Override
	public String toString() {
		// Only the first non-empty kind counts, in this order: root, collections, buckets, views,
		// system collections, indices; collections plus views are labelled by the collections.
		if(hasRoot()) {
			return "Collections/Views/Buckets";
		}
		if (hasCollections()) {
			return PluralText.pluralize("Collection", this.collections.size() == 1);
		}
		if (hasBuckets()) {
			return PluralText.pluralize("Bucket", this.buckets.size() == 1);
		}
		if (hasViews()) {
			return PluralText.pluralize("View", this.views.size() == 1);
		}
		if (hasSystemCollections()) {
			return PluralText.pluralize("System Collection", this.systemCollections.size() == 1);
		}
		// Indices are spelled out here: one gives Index, two or more give Indices.
		if (hasIndices()) {
			return this.indices.size() == 1 ? "Index" : "Indices";
		}

		return "";
	}
}
