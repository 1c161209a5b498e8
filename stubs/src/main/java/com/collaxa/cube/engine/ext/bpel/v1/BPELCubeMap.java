/*
 * Stand-in for the class of this name in Oracle SOA Suite's BPEL engine, which no registry serves; it
 * is not that class. The map of one method of a process: its blocks and nodes by id.
 */
package com.collaxa.cube.engine.ext.bpel.v1;

import com.collaxa.cube.engine.core.BaseCubeProcess;
import com.collaxa.cube.engine.ext.bpel.v1.blocks.BPELProcessBlock;

import java.util.LinkedHashMap;
import java.util.Map;

public class BPELCubeMap {
    private final Map<String, Item> items;
    private BaseCubeProcess cubeProcess;

    public BPELCubeMap(int size) {
        items = new LinkedHashMap<String, Item>(size);
    }

    public void setCubeProcess(BaseCubeProcess cubeProcess) {
        this.cubeProcess = cubeProcess;
    }

    public void add(Item item) {
        items.put(item.getId(), item);
    }

    public Item get(String id) {
        return items.get(id);
    }

    public BPELProcessBlock getProcessBlock() {
        for (Item item : items.values()) {
            if (item instanceof BPELProcessBlock) {
                return (BPELProcessBlock) item;
            }
        }
        return null;
    }

    /**
     * Not an Oracle class: what the stand-in's blocks, nodes and copy operations share. A block is
     * entered by its entry token; a block or node is left by its exit token. The rest only
     * describes where it stands in the source.
     */
    public static class Item {
        private String id;
        private String parentBlockId;
        private String name;
        private String location;
        private int lineNumber;
        private Object parentContext;
        private String[] entryTokens = {};
        private String[] exitTokens = {};
        private String[] earlyPurgeVariables;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setParentBlockId(String parentBlockId) {
            this.parentBlockId = parentBlockId;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public void setLineNumber(int lineNumber) {
            this.lineNumber = lineNumber;
        }

        public void setParentContext(Object parentContext) {
            this.parentContext = parentContext;
        }

        public String[] getEntryTokens() {
            return entryTokens;
        }

        public void setEntryTokensVA(String[] entryTokens) {
            this.entryTokens = entryTokens;
        }

        public String[] getExitTokens() {
            return exitTokens;
        }

        public void setExitTokensVA(String[] exitTokens) {
            this.exitTokens = exitTokens;
        }

        public void setEarlyPurgeVariables(String[] earlyPurgeVariables) {
            this.earlyPurgeVariables = earlyPurgeVariables;
        }
    }
}
