/*
 * Entity for a stored picture that holds its id, filename, comment and creation date, plus an
 * optional attached File. localinit registers those properties with the DBIOEntity base and turns
 * off property autodetection. The id must be set (nonzero) and a file attached before
 * finalizeLocation can move the file into the picture directory under an id-prefixed name.
 */
package com.zalrefen.framework.util;

import com.zalrefen.framework.Constants;
import com.zalrefen.framework.dbio.DBIOEntity;
import com.zalrefen.framework.dbio.DBIOEntityException;
import com.zalrefen.framework.log.SystemLog;
import com.zalrefen.framework.system.SystemManager;

import java.io.File;
import java.util.Date;

public class Picture extends DBIOEntity {

  private int id = 0;
  
  private String filename = "";
  private String comment = "";
  private Date datecreated;
  
  private File file = null;

  private static SystemLog log = SystemManager.getLog(Picture.class.getName());

  public Picture() {
  }
  
  /**
   * SETUP MAPPINGS TO DATABASE FIELDS
   */
   @Override
   public void localinit() throws DBIOEntityException {
    // Id is registered with IDENTITY as its third argument, while the other three properties use
    // Picture.
    setMetadata("Id","Id","IDENTITY");
    
    setMetadata("Filename","Filename","Picture");
    setMetadata("Comment","Comment","Picture");
    setMetadata("DateCreated","DateCreated","Picture");

    setAutodetectProperties(false);
    
   }
   
   /**
    * @see DBIOEntity#isPKEmpty()
    */
   @Override
   public boolean isPKEmpty() {
     // Zero is the unset value, since id starts at 0.
     if (id == 0) return(true);
     return(false);
   }
   
   public void attachFile(File f) {
     file = f;
   }
   
   public File getAttachedFile() {
     return file;
   }
   
   /**
    * For id 42 and attached file photo.jpg, the file is renamed to Constants.PICTUREDIR +
    * "42_photo.jpg"; the directory constant is joined with no separator added.
    */
   public boolean finalizeLocation() {
     if (file == null) {log.error("Picture.finalizeLocation cannot because file is null."); return(false);}
     if (isPKEmpty() == true) {log.error("Picture.finalizeLocation cannot because isPKEmpty is true."); return(false);}
     // filename is updated before the rename is tried, so after a failed rename it holds the new
     // name while file still refers to the old path.
     filename = id + "_" + file.getName();
     log.debug("FinalizeLocation attempting to rename FROM: " + file.getName() + " TO " + filename);
     File renamed = new File(Constants.PICTUREDIR + filename);
     boolean bRetVal = file.renameTo(renamed);
     if (bRetVal == false) {
       log.error("Picture.finalizeLocation failed rename...");
       return(false);
     }
     // Only after a successful rename does file point at the new location.
     file = renamed;
     return(true);
   }

  /**
   * @return  String
   * @uml.property  name="comment"
   */
  public String getComment()
  {
    return comment;
  }

  /**
   * @return  Date
   * @uml.property  name="dateCreated"
   */
  public Date getDateCreated()
  {
    return datecreated;
  }

  /**
   * @return  String
   * @uml.property  name="filename"
   */
  public String getFilename()
  {
    return filename;
  }

  /**
   * @return  int
   * @uml.property  name="id"
   */
  public int getId()
  {
    return id;
  }
  /**
   * @param comment
   * @uml.property  name="comment"
   */
  public void setComment(String comment)
  {
    this.comment = comment;
  }
  /**
   * @param datecreated
   * @uml.property  name="dateCreated"
   */
  public void setDateCreated(Date datecreated)
  {
    this.datecreated = datecreated;
  }
  /**
   * @param filename
   * @uml.property  name="filename"
   */
  public void setFilename(String filename)
  {
    this.filename = filename;
  }
  /**
   * @param id
   * @uml.property  name="id"
   */
  public void setId(int id)
  {
    this.id = id;
  }

}
