package unnamed;

import java.util.Iterator;

public final class ArrayIterator extends BaseIterator implements Iterator, Indexable {

    public final int kind;

    public ArrayIterator(IndexedCollection collection, int i) {
        this.kind = i;
        collection.getClass();
        super(0);
        this.collection = collection;
        this.lastIndex = -1;
        this.expectedModCount = collection.modCount;
        advance();
    }

    @Override
    public final Object next() {
        int i = this.kind;
        Object elementRef = null;
        switch (i) {
            case 0:
                checkForComodification();
                int index = this.index;
                IndexedCollection collection = (IndexedCollection) this.collection;
                if (index < collection.length) {
                    this.index = index + 1;
                    this.lastIndex = index;
                    elementRef = new IndexedElement(collection, index);
                    advance();
                } else {
                    ErrorLogger.noSuchElement();
                }
                return elementRef;
            case 1:
                checkForComodification();
                int index2 = this.index;
                IndexedCollection collection2 = (IndexedCollection) this.collection;
                if (index2 < collection2.length) {
                    this.index = index2 + 1;
                    this.lastIndex = index2;
                    elementRef = collection2.keys[index2];
                    advance();
                } else {
                    ErrorLogger.noSuchElement();
                }
                return elementRef;
            default:
                checkForComodification();
                int index4 = this.index;
                IndexedCollection collection3 = (IndexedCollection) this.collection;
                if (index4 < collection3.length) {
                    this.index = index4 + 1;
                    this.lastIndex = index4;
                    Object[] objArr3 = collection3.values;
                    objArr3.getClass();
                    int index5 = this.lastIndex;
                    elementRef = objArr3[index5];
                    advance();
                } else {
                    ErrorLogger.noSuchElement();
                }
                return elementRef;
        }
    }
}
