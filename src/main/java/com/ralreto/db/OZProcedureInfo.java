/*
 * Describes a stored procedure (its name, type, return type, damo type and ordered parameters) and
 * serializes it over OZ data streams. write emits the name, type, return type and parameter count,
 * then each parameter's name, type, type name and direction. read consumes that same layout and
 * rebuilds the parameter list. damoWrite emits the layout followed by the damo type as one extra
 * int, and read follows write's layout, not damoWrite's.
 */
package com.ralreto.db;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;

public class OZProcedureInfo  {
    private String m_procedureName;
    /**
     * Starts at 1, and the return and damo types at 0, until they are set or read.
     */
    private int m_procedureType = 1;

    private int m_returnType = 0;

    private List paramList;
    private int m_damoType = 0;

    public OZProcedureInfo() {
        paramList = new ArrayList();
    }

    public void setProcedureName(String procedureName) {
        m_procedureName = procedureName;
    }

    public String getProcedureName() {
        return m_procedureName;
    }

    public void setProcedureType(int proType) {
        m_procedureType = proType;
    }

    public int getProcedureType() {
        return m_procedureType;
    }

    public void setReturnType(int returnType) {
        m_returnType = returnType;
    }

    public int getReturnType() {
        return m_returnType;
    }

    public void setDamoType(int damoType) {
        m_damoType = damoType;
    }

    public int getDamoType() {
        return m_damoType;
    }

    /**
     * Parameters keep the order they are added in, and write and read use that order.
     */
    public void addParam(String pname, int pType, String pTypeName, int direction) {
        paramList.add(new ProcedureParamInfo(pname, pType, pTypeName, direction));
    }

    /**
     * An inner class, so each parameter belongs to an enclosing OZProcedureInfo; its read and
     * write use the same field order, which both stream layouts depend on.
     */
    class ProcedureParamInfo {
        private String paramName;
        private int paramType;
        private String paramTypeName;
        private boolean isNull;
        private int direction;

        public ProcedureParamInfo() {
        }

        public ProcedureParamInfo(String paramName, int paramType, String paramTypeName, int direction) {
            this.paramName = paramName;
            this.paramType = paramType;
            this.paramTypeName = paramTypeName;
            this.direction= direction;
        }

        public String getParamName() {
            return paramName;
        }

        public int getParamType() {
            return paramType;
        }

        public String getParamTypeName() {
            return paramTypeName;
        }

        public int getDirection() {
            return direction;
        }

        public void read(OZDataInputStream dis) throws IOException {
            paramName = dis.readString();
            paramType = dis.readInt();
            paramTypeName = dis.readString();
            direction = dis.readInt();
        }

        public void write(OZDataOutputStream dos) throws IOException {
            dos.writeString(paramName);
            dos.writeInt(paramType);
            dos.writeString(paramTypeName);
            dos.writeInt(direction);
        }
    }

    public void read(OZDataInputStream dis) throws IOException {
        m_procedureName = dis.readString();
        m_procedureType = dis.readInt();
        m_returnType = dis.readInt();

        int paramCount = dis.readInt();
        ProcedureParamInfo procedureParamInfo = null;
        // A new list replaces the old one, so reading into a reused object drops earlier
        // parameters; the damo type is left unchanged.
        paramList = new ArrayList();
        for (int i = 0; i < paramCount; ++i) {
            procedureParamInfo = new ProcedureParamInfo();
            procedureParamInfo.read(dis);
            paramList.add(procedureParamInfo);
        }
    }

    public void write(OZDataOutputStream dos) throws IOException {
        dos.writeString(m_procedureName);
        dos.writeInt(m_procedureType);
        dos.writeInt(m_returnType);

        dos.writeInt(paramList.size());
        for (int i = 0; i < paramList.size(); ++i) {
            ((ProcedureParamInfo)paramList.get(i)).write(dos);
        }
    }

    public void damoWrite(OZDataOutputStream dos) throws IOException {
        dos.writeString(m_procedureName);
        dos.writeInt(m_procedureType);
        dos.writeInt(m_returnType);

        dos.writeInt(paramList.size());
        for (int i = 0; i < paramList.size(); ++i) {
            ((ProcedureParamInfo)paramList.get(i)).write(dos);
        }
        // The damo type comes after the parameters, so a reader of this stream must take one more
        // int than read does.
        dos.writeInt(m_damoType);
    }

    public ArrayList getParamList() {
        // The cast holds because the constructor and read create paramList as an ArrayList; the
        // caller gets the live list, so its changes show up in later writes.
        return (ArrayList)paramList;
    }
}
