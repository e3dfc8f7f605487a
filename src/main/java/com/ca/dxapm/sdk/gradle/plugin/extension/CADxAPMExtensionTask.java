/*
 * A Gradle task for one build variant that places an SDK plist into the app's main assets folder.
 * When run, it first hands the project's extension to the plugin and sets the logger's file path.
 * It then requires a global plist and stops early if the variant is turned off. Otherwise it picks
 * the variant's plist over the global one, empties or creates the assets conf folder, checks the
 * chosen file and copies it there. Variant lookups scan the same variants container, matching
 * names case-insensitively.
 */
package com.ca.dxapm.sdk.gradle.plugin.extension;

import com.android.build.gradle.AppExtension;
import com.android.utils.FileUtils;
import com.ca.dxapm.sdk.gradle.plugin.CADxAPMPlugin;
import com.ca.dxapm.sdk.gradle.plugin.logs.Logger;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.inject.Inject;

import org.gradle.api.DefaultTask;
import org.gradle.api.Project;
import org.gradle.api.tasks.TaskAction;

public class CADxAPMExtensionTask extends DefaultTask {
    String variantName; // Current task's variant name
    String plistAbsolutePath; // Absolute path to plist file specified in the plugin's extension options
    Project parentProject; // Reference to gradle project

    @Inject
    public CADxAPMExtensionTask(Project parent, String variant) {
        this.parentProject = parent;
        this.variantName = variant;
    }

    @TaskAction
    public void setupPlist() throws Exception {
        Logger.debug("Configuring CAExtension for variant " + variantName);
        // Retrieve DX-APM Gradle Extension and pass the reference to plugin
        CADxAPMExtension ext = this.parentProject.getExtensions().getByType(CADxAPMExtension.class);
        Logger.debug(" CAExtension logInstrumentation " + ext.logInstrumentation);

        // Done before any validation, so the plugin holds the extension even when this task throws
        // further down.
        CADxAPMPlugin.Companion.setExtension(ext);
        createLogFile(ext);

        String globalPlist = ext.plist;

        // plist option must be provided
        if (globalPlist == null) {
            Logger.printCritical("CA DX APM SDK is enabled, but no plist is specified. Please specify the plist value " +
                    "in the 'cadxapmsdk' block in build.gradle file");
            throw new Exception("CA DX APM SDK is enabled, but no plist is specified. Please specify the plist value " +
                    "in the 'cadxapmsdk' block in build.gradle file");
        }

        Logger.debug("Global plist " + globalPlist);
        // A disabled variant returns here without touching the assets folder. Variants with no
        // matching entry count as enabled.
        if(!isVariantEnabled(variantName,ext)){
            Logger.printCritical("CA DX APM SDK is disabled for variant " + variantName + ", based on configuration ");
            return;
        }

        //if variant specific plist configured use it instead of global plist
        String variantPlist = getVariantPlist(variantName, ext);
        if(null != variantPlist)
            Logger.debug("Using Variant plist " + variantPlist);

        // For example, variant "release" with an entry "Release" whose plist is set uses that
        // plist, while a variant with no entry, or an entry without a plist, falls back to the
        // global value.
        String plistToUse = (null != variantPlist ? variantPlist : globalPlist);

         AppExtension android = this.parentProject.getExtensions().getByType(AppExtension.class);

        // A one-element array is used because the lambda below can only capture effectively final
        // locals, yet it must store a value.
        String[] assetsPath = new String[]{null}; //the last assets src dir is used
        android.getSourceSets().getByName("main").getAssets().getSrcDirs().forEach(item -> assetsPath[0] = item.getAbsolutePath());

        Logger.debug(" @ CAExtensionTask plistpath: " + plistToUse + ", assetPath: " + assetsPath[0]);

        // Project.file resolves a relative plist path against the project directory.
        File plistPath = parentProject.file(plistToUse);
        plistAbsolutePath = plistPath.getAbsolutePath();
        // The copy keeps the source file name, so "config/app_camdo.plist" lands at
        // <assets>/conf/app_camdo.plist.
        File assetsPathToCopy = new File(assetsPath[0] + "/conf/"+plistPath.getName());
    
        File assetsConfigFolder =  new File(assetsPath[0] + "/conf/");
        // Emptying the folder leaves the plist copied below as its only file. File.delete returns
        // false for non-empty subdirectories, so those remain.
        if(assetsConfigFolder.exists() && assetsConfigFolder.isDirectory()) {
        	  try {
        		  for(File file: assetsConfigFolder.listFiles()) {
        			  file.delete();
        		  }
        	  }catch (Exception e) {
        		 // not handling as we are including all files .plist or othewise
        	  }
        }else {
        	try {
        		Files.createDirectories(Paths.get(assetsConfigFolder.getAbsolutePath()));
        	}catch (Exception e) {
        		Logger.printCritical("CA DX APM SDK can not be configured. Error creating folder " + assetsConfigFolder.getAbsolutePath() + ". Reason " + e);
                throw new Exception("CA DX APM SDK can not be configured.. Error creating folder " + assetsConfigFolder.getAbsolutePath() + ". Reason " + e);
        	}
        	
        }

        // These checks run after the folder cleanup, so a failing check still leaves the conf
        // folder emptied.
        if (!plistPath.exists()) {
            throw new Exception("CA DX APM SDK can not be configured. Provided plist file does not exists:" + plistToUse);
        }
        // The suffix test applies to the whole configured string: "app_camdo.plist" passes,
        // "camdo.plist.bak" fails.
        if (!plistToUse.endsWith("camdo.plist")) {
            throw new Exception("CA DX APM SDK can not be configured. Provided plist does not have a valid name. The file name should end with 'camdo.plist': '" + plistToUse + "'");
        }
        try {
            FileUtils.copyFile(plistPath, assetsPathToCopy);
        } catch (Exception e) {
            throw new Exception("CA DX APM SDK can not be configured. Error copying plist file '" + plistAbsolutePath + "' to the assets folder:  " + assetsPathToCopy.getAbsolutePath() + ". Reason " + e);
        }
    }
    
    
    

    private void createLogFile(CADxAPMExtension ext) {
    	// Logging goes to <rootDir>/cadxapmsdk/logger.txt; the cadxapmsdk folder is created first.
    	String path = parentProject.getRootDir().getAbsolutePath()+File.separator+"cadxapmsdk" + File.separator + "logger.txt";

        try {
        	File logFile = new File(path);
            // The file and its parent folder are created only when instrumentation logging is on
            // and the file is absent.
            if(ext.logInstrumentation && !logFile.exists()) {
                  logFile.getParentFile().mkdirs();
                  logFile.createNewFile();            
            }
            // The logger's path is set even when logging is off or the file already existed.
            Logger.debugFilePath = path;
        }catch(Exception e) {
        	// On failure the logger's file path is left as it was.
        	System.out.println("Error creating logfile" + path);
        }        
	}
    


	/**
	 * Returns the plist of the first case-insensitive name match in the container's iteration
	 * order, which may itself be null. It returns null when nothing matches, and the caller then
	 * uses the global plist.
	 */
	private String getVariantPlist(String currentVariant, CADxAPMExtension ext) {
        Logger.debug("@getVariantPlist getting  plist for variant " + currentVariant);
        for (VariantConfig variantConfig : ext.variants) {
            Logger.debug("checking variant " + variantConfig.getName() + ", plist " + variantConfig.getPlist());
            if (currentVariant.equalsIgnoreCase(variantConfig.getName()))
                return variantConfig.getPlist();
        }
        return null;
    }

    /**
     * Uses the same first-match rule as getVariantPlist but returns that entry's enabled flag.
     */
    private boolean isVariantEnabled(String currentVariant, CADxAPMExtension ext) {
        Logger.debug("@isVariantEnabled getting  plist for variant " + currentVariant);
        for (VariantConfig variantConfig : ext.variants) {
            Logger.debug("checking variant " + variantConfig.getName() + ", plist " + variantConfig.getPlist());
            if (currentVariant.equalsIgnoreCase(variantConfig.getName()))
                return variantConfig.isEnabled();
        }
        return true;//by default enabled
    }
}
