package com.meldavo.packagemanager;

import android.content.Context;
import android.content.Intent;

import com.meldavo.logging.LoggingUtils;
import com.meldavo.utils.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.apache.commons.compress.archivers.ArchiveException;
import org.json.JSONObject;

/**
 * Provides functionality for extracting packages and retrieving
 * package files from the file system.
 */
public class PackageManager {
    private static PackageManager instance = null;

    private File            packagesRootDirectory;
    private WeakReference<Context>   weakContext;
    private Intent          broadcastIntent;
    private float           packagesBundleExtractionProgress;
    //when events are bundled, they have to be exploded to separate event folders.
    //Estimate that root file extraction&copy does this much of progress.
    private static float    ROOT_PACKAGE_EXTRACTION_PROGRESS    = 0.25f;

    public static PackageManager getInstance(){
        if(instance == null )
            instance = new PackageManager();
        return instance;
    }

    /**
     * Extracts packagesBundleFile to target directory,
     * then extracts each event package found in it.
     * This method executes synchronously.
     */
    public boolean extractPackagesBundleToDirectory(File packagesBundleFile, File targetDirectory)
    {
        if(weakContext.get() == null)
            return false;

        long startTime, endTime;

        startTime = System.currentTimeMillis();
        LoggingUtils.logd("********** extractPackagesBundleToDirectory STARTED EXECUTION **********");

        packagesBundleExtractionProgress = 0f;
        broadcastIntent = new Intent("BROADCAST_EXTRACT_BUNDLE_STARTED");
        weakContext.get().sendBroadcast(broadcastIntent);

        try {
            //first extract packages bundle root archive
            extractPackagesBundleRootArchive(packagesBundleFile, targetDirectory);
        } catch (Exception e) {
            LoggingUtils.loge("Error extracting packages bundle root archive", e);
            return false;
        }

        try {
            //then unzip & extract each event package separately
            unZipAndExtractBundledEventPackages(targetDirectory);
        } catch (Exception e) {
            LoggingUtils.loge("Error unziping and extracting bundle event packages. (The app did not crash.)",e);
            return false;
        }

        broadcastIntent = new Intent("BROADCAST_EXTRACT_BUNDLE_FINISHED");
        weakContext.get().sendBroadcast(broadcastIntent);

        endTime = System.currentTimeMillis();
        LoggingUtils.logd(String.format("********** extractPackagesBundleToDirectory FINISHED EXECUTION (%f) **********", (float)(endTime-startTime)/1000));

        return true;
    }

    /**
     * Extracts packageFile to target directory and deletes
     * packageFile when done.
     */
    public void extractPackageToDirectory(File packageFile, File targetDirectory, boolean hasSubpackages) throws IOException, ArchiveException
    {
        if(weakContext.get() == null)
            return;

        LoggingUtils.logd("inside extractPackageToDirectory");
        long startTime, endTime;

        startTime = System.currentTimeMillis();
        LoggingUtils.logd("********** extractPackageToDirectory STARTED EXECUTION **********");

        String packageIdentifier = PackageManager.getPackageNameFromFile(packageFile);

        //inform everyone that package extraction has started
        broadcastIntent = new Intent("BROADCAST_EXTRACT_PACKAGE_STARTED");
        broadcastIntent.putExtra("BROADCAST_PARAM_PACKAGE_IDENTIFIER", packageIdentifier);
        weakContext.get().sendBroadcast(broadcastIntent);

        long myStartTime, myEndTime;

        //start timer for this root zip
        myStartTime = System.currentTimeMillis();
        //extract package to target directory
        unGzipAndUntarFileToDirectory(packageFile, targetDirectory);
        //end timer for this root zip
        myEndTime = System.currentTimeMillis();
        LoggingUtils.logd(String.format("PERFORMANCE_LOG: Event's '%s' root ZIP extraction time: %f sec **********", packageIdentifier, (float)(myEndTime-myStartTime)/1000 ));

        //inform everyone on the extraction progress
        broadcastIntent = new Intent("BROADCAST_EXTRACT_PACKAGE_PROGRESS_INFO");
        broadcastIntent.putExtra("BROADCAST_PARAM_PACKAGE_IDENTIFIER", packageIdentifier);
        broadcastIntent.putExtra("BROADCAST_PARAM_PROGRESS", ROOT_PACKAGE_EXTRACTION_PROGRESS);
        weakContext.get().sendBroadcast(broadcastIntent);

        //if the package contains zipped sub-packages, then unzip them too
        if(hasSubpackages)
        {
            //start timer for all sub-zips
            myStartTime = System.currentTimeMillis();
            unZipBundledEventSubPackages(packageFile, targetDirectory, packageIdentifier);
            //end timer for all sub-zips
            myEndTime = System.currentTimeMillis();
            LoggingUtils.logd(String.format("PERFORMANCE_LOG: Event's '%s' all sub-ZIPs  total extraction time: %f sec **********", packageIdentifier, (float)(myEndTime-myStartTime)/1000 ));
        }

        //inform everyone that package extraction has finished
        broadcastIntent = new Intent("BROADCAST_EXTRACT_PACKAGE_FINISHED");
        broadcastIntent.putExtra("BROADCAST_PARAM_PACKAGE_IDENTIFIER", packageIdentifier);
        weakContext.get().sendBroadcast(broadcastIntent);

        endTime = System.currentTimeMillis();
        LoggingUtils.logd(String.format("********** extractPackageToDirectory FINISHED EXECUTION (%f) **********", (float)(endTime-startTime)/1000));
    }

    public JSONObject getSubpackageConfiguration( String packageIdentifier, String subPackageName ){

        File configurationFilePath = new File( packagesRootDirectory + File.separator + packageIdentifier + File.separator + subPackageName + File.separator + "config.json") ;

        JSONObject configurationObject = null ;

        if( configurationFilePath.exists() ){

            try {

                FileInputStream fileInputStream = new FileInputStream(configurationFilePath);

                BufferedReader reader = new BufferedReader(new InputStreamReader( fileInputStream ));

                StringBuilder configuration = new StringBuilder();

                String line = "";

                while( (line = reader.readLine()) != null ){

                    configuration.append( line + "\n" );

                }

                reader.close();

                fileInputStream .close();

                configurationObject = new JSONObject( configuration.toString() );

            } catch ( Exception e) {

                LoggingUtils.loge( "Error get subpackage configuration", e );

            }

        }

        return configurationObject;
    }


    public void setPackagesRootDirectory(File packagesRootDirectory) {
        this.packagesRootDirectory = packagesRootDirectory;
    }


    ////////////////////////////////////////////////////////////////////
    ////////////////////// PACKAGE DIRECTORY GETTERS ///////////////////
    ////////////////////////////////////////////////////////////////////
    public File getPackageDirectory(final String packageIdentifier) {
        return new File(packagesRootDirectory, packageIdentifier);
    }

    public File getSubpackageDirectory(final String packageIdentifier, String subPackageName) {
        File packageDir = new File(packagesRootDirectory, packageIdentifier);
        return new File(packageDir, subPackageName);
    }

    public File createSubpackageUpdateDirectory(String packageIdentifier, String subPackageName) {
        File packageDir = new File(packagesRootDirectory, packageIdentifier);
        File updateSubpackageDir = new File(packageDir, subPackageName + ".update");
        if (updateSubpackageDir.exists()) {
            FileUtils.deleteRecursive(updateSubpackageDir);
        }
        updateSubpackageDir.mkdirs();
        return updateSubpackageDir;
    }

    public File getFile( String packageIdentifier, String subPackageName, String filename ){

        File filePath = new File( packagesRootDirectory + File.separator + packageIdentifier + File.separator + subPackageName + File.separator + filename);

        if( !filePath.exists() )
            filePath = null ;

        return filePath ;

    }

    public File getSubpackageUpdateDirectory(String packageIdentifier, String subPackageName) {
        File packageDir = new File(packagesRootDirectory, packageIdentifier);
        return new File(packageDir, subPackageName + ".update");
    }
    ////////////////////////////////////////////////////////////////////
    ////////////////////// PRIVATE HELPERS /////////////////////////////
    ////////////////////////////////////////////////////////////////////

    /**
     * Extracts packages bundle root archive to target directory
     * and deletes packagesBundleFile when done.
     * (This packagesBundleFile is .tar.gz or .gz or .tar)
     */
    private void extractPackagesBundleRootArchive(File packagesBundleFile, File targetDirectory) throws IOException, ArchiveException
    {
        if(weakContext.get() == null)
            return;

        long startTime, endTime;

        //extract packages bundle root archive
        startTime = System.currentTimeMillis();
        unGzipAndUntarFileToDirectory(packagesBundleFile, targetDirectory);
        endTime = System.currentTimeMillis();
        LoggingUtils.logd(String.format("PERFORMANCE_LOG: Events bundle root ZIP extraction time: %f sec **********", (float)(endTime-startTime)/1000 ));

        packagesBundleExtractionProgress += ROOT_PACKAGE_EXTRACTION_PROGRESS;

        //inform everyone on the extraction progress
        broadcastIntent = new Intent("BROADCAST_EXTRACT_BUNDLE_PROGRESS_INFO");
        broadcastIntent.putExtra("BROADCAST_PARAM_PROGRESS", packagesBundleExtractionProgress);
        weakContext.get().sendBroadcast(broadcastIntent);
    }

    /**
     * Unzips all zipped packages in target directory.
     * Deletes zipped packages when done unziping.
     */
    private void unZipAndExtractBundledEventPackages(File targetDirectory) throws IOException, ArchiveException {

        //When packages bundle is being extracted, it extracts folder: android_events_content
        //which have all event packages inside. We don't want our target directory to have this android_events_content
        //folder, so move all content 1 folder up and delete this android_events_content folder.
        File androidEventsContentFolder = new File(targetDirectory.getAbsolutePath().concat("/android_events_content"));
        if(androidEventsContentFolder.exists()) {
            FileUtils.copyFolder(androidEventsContentFolder, targetDirectory);
            FileUtils.deleteRecursive(androidEventsContentFolder);
        }

        //extract each event package separately in targetDirectory
        File[] filesList = targetDirectory.listFiles();

        int packageArchivesCount = 0;
        for (File file : filesList) {
            if (file.isFile() && !file.isHidden() && (file.getName().endsWith(".tar") || file.getName().endsWith(".gz")))
                packageArchivesCount++;
        }

        float packageExtractionProgressStep = (1f - packagesBundleExtractionProgress) / (float)packageArchivesCount;

        for (File file : filesList) {
            if (file.isFile() && !file.isHidden()) {
                if (file.getName().endsWith(".tar") || file.getName().endsWith(".gz")) {
                    extractPackageToDirectory(file, targetDirectory, true);

                    packagesBundleExtractionProgress += packageExtractionProgressStep;

                    //inform everyone on the extraction progress
                    broadcastIntent = new Intent("BROADCAST_EXTRACT_BUNDLE_PROGRESS_INFO");
                    broadcastIntent.putExtra("BROADCAST_PARAM_PROGRESS", packagesBundleExtractionProgress);
                    weakContext.get().sendBroadcast(broadcastIntent);
                }
            }
        }
    }

    /**
     * Unzips multiple zip packages that are inside zippedPackage
     * (in packageIdentifier folder).
     * @param zippedPackage - containing sub-zip packages that needs to be extracted
     * @param packageIdentifier - name of the folder all zippedPackage is extracted to
     */
    private void unZipBundledEventSubPackages(File zippedPackage, File targetDirectory, String packageIdentifier) throws IOException, ArchiveException {

        float subPackagesExtractionMaxProgress = ROOT_PACKAGE_EXTRACTION_PROGRESS;

        File packagesDir = new File(targetDirectory + File.separator + getPackageNameFromFile(zippedPackage));

        //list all *.tar & *.gz files (sub-packages) in packagesDir into subPackagesFiles List
        File[] filesList = packagesDir.listFiles();
        ArrayList<File> subPackagesFiles = new ArrayList<File>();
        for (File file : filesList) {
            if (file.isFile() && !file.isHidden())
                if ((file.getName().endsWith(".tar") || file.getName().endsWith(".gz")))
                    subPackagesFiles.add(file);
        }

        //calculate how much progress does each extracted sub-zip bring
        float progressStep = (1f - subPackagesExtractionMaxProgress) / (float) subPackagesFiles.size();

        //unzip each sub-zip package
        for (File file : subPackagesFiles) {

            unGzipAndUntarFileToDirectory(file, packagesDir);

            subPackagesExtractionMaxProgress += progressStep;

            //inform everyone on the extraction progress
            broadcastIntent = new Intent("BROADCAST_EXTRACT_PACKAGE_PROGRESS_INFO");
            broadcastIntent.putExtra("BROADCAST_PARAM_PACKAGE_IDENTIFIER", packageIdentifier);
            broadcastIntent.putExtra("BROADCAST_PARAM_PROGRESS", subPackagesExtractionMaxProgress);
            weakContext.get().sendBroadcast(broadcastIntent);
        }

    }

    /**
     * Un-gzips (if .gz) and untars file into targetDirectory,
     * deleting the archives afterwards.
     */
    private static void unGzipAndUntarFileToDirectory(File file, File targetDirectory) throws IOException, ArchiveException {

        if (file.getName().endsWith(".gz")) {
            FileUtils.unGzip(file, targetDirectory);

            String tarPath = file.getAbsolutePath().substring(0, file.getAbsolutePath().length() - ".gz".length());
            FileUtils.deleteFile(file);
            file = new File(tarPath);
        }
        FileUtils.unTar(file, targetDirectory);

        //delete tar file
        FileUtils.deleteFile(file);
    }

    /**
     * Extracts names of the package from packageFile.
     * Supported file extensions: .tar.gz, .gz, .tar
     */
    private static String getPackageNameFromFile(File packageFile){
        if (packageFile.getName().endsWith(".tar.gz"))
            return packageFile.getName().substring(0, packageFile.getName().length() - ".tar.gz".length());
        else if (packageFile.getName().endsWith(".gz"))
            return packageFile.getName().substring(0, packageFile.getName().length() - ".gz".length());
        else if (packageFile.getName().endsWith(".tar"))
            return packageFile.getName().substring(0, packageFile.getName().length() - ".tar".length());
        else
            return null;
    }


    public void setContext(Context context){
        weakContext = new WeakReference<Context>(context);
    }



}
