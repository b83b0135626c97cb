/*
 * Stores and reads the app's local data through ORMLite DAOs taken from the DatabaseHelper that
 * every method receives: categories, brands, category search areas with their location pins, saved
 * and recent locations, and offer view records. Each method copies values between wrapper objects
 * and DTO rows, and most writers copy the generated row id back onto the wrapper they return.
 * Saved, recent and home locations share one table, told apart by a locationType string and a
 * homeLocation flag. Most methods catch, log and swallow exceptions, returning their input, an
 * empty list, null or false instead.
 */
package com.renbetia.cherripik.manager;

import android.location.Location;

import com.renbetia.cherripik.common.util.DataUtils;
import com.renbetia.cherripik.common.util.GeneralEnums.LocationType;
import com.renbetia.cherripik.common.util.MyLog;
import com.renbetia.cherripik.dao.DatabaseHelper;
import com.renbetia.cherripik.model.BrandDTO;
import com.renbetia.cherripik.model.CategoryDTO;
import com.renbetia.cherripik.model.CategoryLocationDTO;
import com.renbetia.cherripik.model.CategoryLocationDetailDTO;
import com.renbetia.cherripik.model.MyLocationDTO;
import com.renbetia.cherripik.model.OfferRecordDTO;
import com.renbetia.cherripik.wrapper.BrandWrapper;
import com.renbetia.cherripik.wrapper.CategoryLocationDetailWrapper;
import com.renbetia.cherripik.wrapper.CategoryLocationWrapper;
import com.renbetia.cherripik.wrapper.CategoryWrapper;
import com.renbetia.cherripik.wrapper.OfferRecordWrapper;
import com.renbetia.cherripik.wrapper.SearchLocation;
import com.google.android.gms.maps.model.LatLng;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.TableUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Holds no instance fields, so every call depends only on its arguments and the database reached
 * through the DatabaseHelper argument.
 */
public class UserManagerImpl implements UserManager {

	/**
	 * Tag for most log lines here; getBrands and the two private clear helpers pass their own
	 * literal tags instead.
	 */
	private static String TAG = UserManagerImpl.class.getSimpleName();

	/**
	 * Replaces the whole category table with the given list. A non-empty list clears the table,
	 * inserts one row per wrapper and copies each generated id back. A null or empty list leaves
	 * the table as it was. The same list object is returned.
	 */
	@Override
	public ArrayList<CategoryWrapper> saveCategories(DatabaseHelper dbHelper, ArrayList<CategoryWrapper> categoryWrappers) throws Exception {
		MyLog.i(TAG, "#######===> saveCategories");
		Dao<CategoryDTO, Integer> categoryDao = dbHelper.getCategoryDao();
		if (categoryWrappers != null && categoryWrappers.size() > 0) {
			try {
				// The table is emptied before any insert, so a failure partway leaves only the
				// rows inserted so far, and the exception is logged, not rethrown.
				TableUtils.clearTable(dbHelper.getConnectionSource(), CategoryDTO.class);
				for (CategoryWrapper categoryWrapper : categoryWrappers) {
					CategoryDTO categoryDTO = new CategoryDTO(categoryWrapper.getCatId(), categoryWrapper.getRowInd(), categoryWrapper.getTitle(),
							categoryWrapper.getParentCatId(), categoryWrapper.isStatus());
					categoryDao.create(categoryDTO);
					// updateCategory and updateCategoriesOrder address rows by this id, so the
					// wrapper must carry it back to the caller.
					categoryWrapper.setId(categoryDTO.getId());
				}
			} catch (Exception e) {
				MyLog.e(TAG, e.getMessage(), e);
				e.printStackTrace();
			}
		}
		return categoryWrappers;
	}

	/**
	 * Inserts one search area (category id, base point, radius), then one detail row per pin, each
	 * linked to that area. Nothing is cleared first, so saving the same category again adds
	 * another area rather than replacing the first.
	 */
	@Override
	public CategoryLocationWrapper saveCategoryLocations(DatabaseHelper dbHelper, CategoryLocationWrapper categoryLocationWrapper) throws Exception {
		MyLog.i(TAG, "#######===> saveCategoryLocations");
		Dao<CategoryLocationDTO, Integer> categoryLocationDao = dbHelper.getCategoryLocationDao();
		Dao<CategoryLocationDetailDTO, Integer> categoryLocationDetailDao = dbHelper.getCategoryLocationDetailDao();
		try {
			CategoryLocationDTO categoryLocationDTO = new CategoryLocationDTO(categoryLocationWrapper.getCatId(), categoryLocationWrapper.getBaseLat(),
					categoryLocationWrapper.getBaseLon(), categoryLocationWrapper.getRadiusOfSearch());
			// The area row must be created before the loop: each detail DTO takes this area DTO,
			// which gets its generated id only from the insert.
			categoryLocationDao.create(categoryLocationDTO);
			categoryLocationWrapper.setId(categoryLocationDTO.getId());
			if (categoryLocationWrapper.getCategoryLocationDetailWrappers() != null && categoryLocationWrapper.getCategoryLocationDetailWrappers().size() > 0) {
				for (CategoryLocationDetailWrapper categoryLocationDetailWrapper : categoryLocationWrapper.getCategoryLocationDetailWrappers()) {
					CategoryLocationDetailDTO categoryLocationDetailDTO = new CategoryLocationDetailDTO(categoryLocationDTO, categoryLocationDetailWrapper.getLocationId(),
							categoryLocationDetailWrapper.getBrandId(), categoryLocationDetailWrapper.getLat(), categoryLocationDetailWrapper.getLon(),
							categoryLocationDetailWrapper.getRadiusOfSearch(), categoryLocationDetailWrapper.getOfferCount(), categoryLocationDetailWrapper.isVerified(),
							categoryLocationDetailWrapper.isNophone());
					categoryLocationDetailDao.create(categoryLocationDetailDTO);
					categoryLocationDetailWrapper.setId(categoryLocationDetailDTO.getId());
				}
			}

		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e);
			e.printStackTrace();
		}
		return categoryLocationWrapper;
	}

	/**
	 * Finds stored areas of the same category that cover the given points and gathers their pins.
	 * Each pin's radiusOfSearch is then set to its distance from the request base point. When at
	 * least count pins were gathered, they are sorted and the first count replace the wrapper's
	 * detail list; otherwise the wrapper is returned unchanged.
	 */
	@Override
	public CategoryLocationWrapper getCategoryLocationsByCardinalPoints(DatabaseHelper dbHelper, CategoryLocationWrapper categoryLocationWrapper, ArrayList<LatLng> points,
			int count) throws Exception {
		MyLog.i(TAG, "#######===> getCategoryLocationsByCardinalPoints");
		ArrayList<CategoryLocationDetailWrapper> temp = new ArrayList<CategoryLocationDetailWrapper>();
		Dao<CategoryLocationDTO, Integer> categoryLocationDao = dbHelper.getCategoryLocationDao();
		Dao<CategoryLocationDetailDTO, Integer> categoryLocationDetailDao = dbHelper.getCategoryLocationDetailDao();
		Map<String, Object> fieldValues = new HashMap<String, Object>();
		fieldValues.put("catId", categoryLocationWrapper.getCatId());
		// This query runs before the try block, so a DAO failure here reaches the caller instead
		// of being logged.
		List<CategoryLocationDTO> categoryLocationDTOs = categoryLocationDao.queryForFieldValues(fieldValues);
		try {
			if (categoryLocationDTOs != null && categoryLocationDTOs.size() > 0) {
				int insideCount;
				// One-element array that distanceBetween fills with the distance in meters. It is
				// reused for every point and every area.
				float[] results = new float[1];
				for (CategoryLocationDTO categoryLocationDTO : categoryLocationDTOs) {
					insideCount = 0;
					for (LatLng point : points) {
						Location.distanceBetween(point.latitude, point.longitude, categoryLocationDTO.getBaseLat(), categoryLocationDTO.getBaseLon(), results);
						double distanceMeters = results[0];
						// A point counts as inside only when it is within both the area's own
						// radius and 800 m. For example, radius 1000 with distance 900 fails, and
						// radius 500 with distance 450 passes.
						if (distanceMeters <= categoryLocationDTO.getRadiusOfSearch() && distanceMeters <= 800d) {
							insideCount++;
						}
					}

					// Exactly five inside points are required. With a five-point list this means
					// every point must be inside, so 4 of 5 skips the area and its pins.
					if (insideCount == 5) {

						Map<String, Object> fieldValues1 = new HashMap<String, Object>();
						// Pins are matched to their area through the foreign column
						// categoryLocationDTO_id, which holds the area's generated row id.
						fieldValues1.put("categoryLocationDTO_id", categoryLocationDTO.getId());
						List<CategoryLocationDetailDTO> categoryLocationDetailDTOs = categoryLocationDetailDao.queryForFieldValues(fieldValues1);
						if (categoryLocationDetailDTOs != null && categoryLocationDetailDTOs.size() > 0) {
							for (CategoryLocationDetailDTO categoryLocationDetailDTO : categoryLocationDetailDTOs) {
								insideCount = 0;
								for (LatLng point : points) {
									Location.distanceBetween(point.latitude, point.longitude, categoryLocationDTO.getBaseLat(), categoryLocationDTO.getBaseLon(),
											results);
									double distanceMeters = results[0];
									if (distanceMeters <= categoryLocationDTO.getRadiusOfSearch() && distanceMeters <= 800d) {
										insideCount++;
									}
								}
								if (insideCount == 5) {
									CategoryLocationDetailWrapper categoryLocationDetailWrapper = new CategoryLocationDetailWrapper(categoryLocationDetailDTO.getId(),
											categoryLocationDetailDTO.getLocationId(), categoryLocationDetailDTO.getBrandId(), categoryLocationDetailDTO.getLat(),
											categoryLocationDetailDTO.getLon(), categoryLocationDetailDTO.getRadiusOfSearch(), categoryLocationDetailDTO.getOfferCount(),
											categoryLocationDetailDTO.isVerified(), categoryLocationDetailDTO.isNophone(), null);
									// Duplicate removal relies on
									// CategoryLocationDetailWrapper.equals, so pins from
									// overlapping areas are merged only as far as that method
									// treats them as equal.
									if (!temp.contains(categoryLocationDetailWrapper)) {
										temp.add(categoryLocationDetailWrapper);
									}
								} else {
									// A pin that fails this check discards every pin gathered so
									// far, including pins from earlier areas.
									temp.clear();
								}
							}
						}
					}
				}
			}

			// Overwrites each collected pin's radiusOfSearch with its distance in meters from the
			// request base point. The values handed back to the caller are therefore distances,
			// not the stored radii.
			for (CategoryLocationDetailWrapper categoryLocationDetailWrapper : temp) {
				float[] results1 = new float[1];
				Location.distanceBetween(categoryLocationWrapper.getBaseLat(), categoryLocationWrapper.getBaseLon(), categoryLocationDetailWrapper.getLat(),
						categoryLocationDetailWrapper.getLon(), results1);
				categoryLocationDetailWrapper.setRadiusOfSearch((double) results1[0]);
			}

			MyLog.i(TAG, "****************************************Count Required: " + count);
			MyLog.i(TAG, "****************************************Pins Found : " + temp.size());
			// Example: count 3 with 5 pins found keeps 3 after sorting, and 2 found leaves the
			// wrapper untouched. A negative count makes subList throw, which is caught and logged.
			if (temp.size() >= count) {
				// The order comes from the wrapper's natural ordering. Copying into a new
				// ArrayList detaches the result from temp's subList view.
				Collections.sort(temp);
				ArrayList<CategoryLocationDetailWrapper> finalArrayList = new ArrayList<CategoryLocationDetailWrapper>(temp.subList(0, count));
				categoryLocationWrapper.setCategoryLocationDetailWrappers(finalArrayList);
				MyLog.i(TAG, "****************************************finalArrayList : " + finalArrayList.size());
			}

		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e);
			e.printStackTrace();
		}

		return categoryLocationWrapper;
	}

	/**
	 * Same flow as the cardinal-point lookup but with one test per area: the request base point
	 * must lie within the area's radius and within 800 m. Every pin of every matching area is
	 * collected and deduplicated, and its distance from the base point is stored. The pins are
	 * sorted and cut to count only when enough were found.
	 */
	@Override
	public CategoryLocationWrapper getCategoryLocationsByExactBasePoint(DatabaseHelper dbHelper, CategoryLocationWrapper categoryLocationWrapper, int count) throws Exception {
		MyLog.i(TAG, "#######===> getCategoryLocationsByExactBasePoint");
		ArrayList<CategoryLocationDetailWrapper> temp = new ArrayList<CategoryLocationDetailWrapper>();
		Dao<CategoryLocationDTO, Integer> categoryLocationDao = dbHelper.getCategoryLocationDao();
		Dao<CategoryLocationDetailDTO, Integer> categoryLocationDetailDao = dbHelper.getCategoryLocationDetailDao();
		Map<String, Object> fieldValues = new HashMap<String, Object>();
		fieldValues.put("catId", categoryLocationWrapper.getCatId());
		// As in the cardinal-point lookup, this query sits outside the try, so its exceptions
		// propagate.
		List<CategoryLocationDTO> categoryLocationDTOs = categoryLocationDao.queryForFieldValues(fieldValues);
		try {
			if (categoryLocationDTOs != null && categoryLocationDTOs.size() > 0) {
				MyLog.i(TAG, "****************************************CategoryLocationDTO Exist: " + categoryLocationDTOs.size());
				float[] results = new float[1];
				for (CategoryLocationDTO categoryLocationDTO : categoryLocationDTOs) {
					Location.distanceBetween(categoryLocationWrapper.getBaseLat(), categoryLocationWrapper.getBaseLon(), categoryLocationDTO.getBaseLat(),
							categoryLocationDTO.getBaseLon(), results);
					double distanceMeters = results[0];
					// Example: a stored area 300 m from the base point is skipped when its radius
					// is 250, and accepted when its radius is 500.
					if (distanceMeters <= categoryLocationDTO.getRadiusOfSearch() && distanceMeters <= 800d) {
						MyLog.i(TAG, "****************************************Point Exist In Radius: ");
						Map<String, Object> fieldValues1 = new HashMap<String, Object>();
						fieldValues1.put("categoryLocationDTO_id", categoryLocationDTO.getId());
						List<CategoryLocationDetailDTO> categoryLocationDetailDTOs = categoryLocationDetailDao.queryForFieldValues(fieldValues1);
						if (categoryLocationDetailDTOs != null && categoryLocationDetailDTOs.size() > 0) {
							for (CategoryLocationDetailDTO categoryLocationDetailDTO : categoryLocationDetailDTOs) {
								CategoryLocationDetailWrapper categoryLocationDetailWrapper = new CategoryLocationDetailWrapper(categoryLocationDetailDTO.getId(),
										categoryLocationDetailDTO.getLocationId(), categoryLocationDetailDTO.getBrandId(), categoryLocationDetailDTO.getLat(),
										categoryLocationDetailDTO.getLon(), categoryLocationDetailDTO.getRadiusOfSearch(), categoryLocationDetailDTO.getOfferCount(),
										categoryLocationDetailDTO.isVerified(), categoryLocationDetailDTO.isNophone(), null);
								if (!temp.contains(categoryLocationDetailWrapper)) {
									temp.add(categoryLocationDetailWrapper);
								}
							}
						}
					}
				}
			}
			for (CategoryLocationDetailWrapper categoryLocationDetailWrapper : temp) {
				float[] results1 = new float[1];
				Location.distanceBetween(categoryLocationWrapper.getBaseLat(), categoryLocationWrapper.getBaseLon(), categoryLocationDetailWrapper.getLat(),
						categoryLocationDetailWrapper.getLon(), results1);
				categoryLocationDetailWrapper.setRadiusOfSearch((double) results1[0]);
			}

			MyLog.i(TAG, "****************************************Count Required: " + count);
			MyLog.i(TAG, "****************************************Pins Found : " + temp.size());

			if (temp.size() >= count) {
				Collections.sort(temp);
				ArrayList<CategoryLocationDetailWrapper> finalArrayList = new ArrayList<CategoryLocationDetailWrapper>(temp.subList(0, count));
				categoryLocationWrapper.setCategoryLocationDetailWrappers(finalArrayList);
				MyLog.i(TAG, "****************************************finalArrayList : " + finalArrayList.size());
			}

		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e);
			e.printStackTrace();
		}

		return categoryLocationWrapper;
	}

	/**
	 * Replaces the brand table with the given list: clears it, inserts one row per wrapper and
	 * writes each generated id back. A null or empty list leaves the table untouched.
	 */
	@Override
	public ArrayList<BrandWrapper> saveBrands(DatabaseHelper dbHelper, ArrayList<BrandWrapper> brandWrappers) throws Exception {
		MyLog.i(TAG, "#######===> saveBrands");
		Dao<BrandDTO, Integer> brandDao = dbHelper.getBrandDao();
		if (brandWrappers != null && brandWrappers.size() > 0) {
			try {
				// Clearing first means an exception during the loop leaves a partly filled brand
				// table. The exception is only logged.
				TableUtils.clearTable(dbHelper.getConnectionSource(), BrandDTO.class);
				for (BrandWrapper brandWrapper : brandWrappers) {
					BrandDTO brandDTO = new BrandDTO(brandWrapper.getBrandId(), brandWrapper.getTitle(), brandWrapper.getCat1Id(), brandWrapper.getCat2Id(),
							brandWrapper.getRowInd(), brandWrapper.isStatus());
					brandDao.create(brandDTO);
					brandWrapper.setId(brandDTO.getId());
				}
			} catch (Exception e) {
				MyLog.e(TAG, e.getMessage(), e);
			}
		}
		return brandWrappers;
	}

	/**
	 * Reads every category row into a flat list of wrappers in the order the DAO returns them. An
	 * empty table or an error gives an empty list, never null.
	 */
	@Override
	public ArrayList<CategoryWrapper> getCategories(DatabaseHelper dbHelper) throws Exception {
		MyLog.i(TAG, "#######===> getCategories");
		ArrayList<CategoryWrapper> categoryWrappers = new ArrayList<CategoryWrapper>();
		try {
			Dao<CategoryDTO, Integer> categoryDao = dbHelper.getCategoryDao();
			List<CategoryDTO> categoryDTOs = categoryDao.queryForAll();
			if (categoryDTOs != null && categoryDTOs.size() > 0) {
				for (CategoryDTO categoryDTO : categoryDTOs) {
					categoryWrappers.add(new CategoryWrapper(categoryDTO.getId(), categoryDTO.getCatId(), categoryDTO.getRowInd(), categoryDTO.getTitle(),
							categoryDTO.getParentCatId(), categoryDTO.isStatus()));
				}
			}
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e);
		}
		return categoryWrappers;
	}

	/**
	 * Builds a two-level tree. Rows whose parentCatId is 0 are the top level. For each of them a
	 * second query fetches the rows whose parentCatId equals that parent's catId. The link uses
	 * catId, not the row id, and deeper levels are never loaded.
	 */
	@Override
	public ArrayList<CategoryWrapper> getCategoriesExpandable(DatabaseHelper dbHelper) throws Exception {
		MyLog.i(TAG, "#######===> getCategories");
		ArrayList<CategoryWrapper> categoryWrappers = new ArrayList<CategoryWrapper>();
		try {
			Dao<CategoryDTO, Integer> categoryDao = dbHelper.getCategoryDao();
			Map<String, Object> result = new HashMap<String, Object>();
			result.put("parentCatId", 0);
			List<CategoryDTO> categoryDTOs = categoryDao.queryForFieldValues(result);
			if (categoryDTOs != null && categoryDTOs.size() > 0) {
				for (CategoryDTO categoryDTO : categoryDTOs) {
					CategoryWrapper categoryWrapperParent = new CategoryWrapper(categoryDTO.getId(), categoryDTO.getCatId(), categoryDTO.getRowInd(),
							categoryDTO.getTitle(), categoryDTO.getParentCatId(), categoryDTO.isStatus());
					Map<String, Object> result2 = new HashMap<String, Object>();
					result2.put("parentCatId", categoryDTO.getCatId());
					List<CategoryDTO> categoryDTOsChilds = categoryDao.queryForFieldValues(result2);
					if (categoryDTOsChilds != null && categoryDTOsChilds.size() > 0) {
						for (CategoryDTO categoryDTOsChild : categoryDTOsChilds) {
							// Children are appended in query order to the list held by the parent
							// wrapper. Only top-level parents are added to the result, so a child
							// appears only under its parent.
							categoryWrapperParent.getChildrens().add(
									new CategoryWrapper(categoryDTOsChild.getId(), categoryDTOsChild.getCatId(), categoryDTOsChild.getRowInd(), categoryDTOsChild
											.getTitle(), categoryDTOsChild.getParentCatId(), categoryDTOsChild.isStatus()));
						}
					}
					categoryWrappers.add(categoryWrapperParent);
				}
			}
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e);
		}
		return categoryWrappers;
	}

	/**
	 * Reads every brand row into a new list of wrappers. An empty table or an error gives an empty
	 * list.
	 */
	@Override
	public ArrayList<BrandWrapper> getBrands(DatabaseHelper dbHelper) throws Exception {
		MyLog.i(TAG, "#######===> getBrands");
		ArrayList<BrandWrapper> brandWrappers = new ArrayList<BrandWrapper>();
		try {
			Dao<BrandDTO, Integer> brandDao = dbHelper.getBrandDao();
			List<BrandDTO> brandDTOs = brandDao.queryForAll();
			if (brandDTOs != null && brandDTOs.size() > 0) {
				for (BrandDTO brandDTO : brandDTOs) {
					brandWrappers.add(new BrandWrapper(brandDTO.getId(), brandDTO.getBrandId(), brandDTO.getTitle(), brandDTO.getCat1Id(), brandDTO.getCat2Id(), brandDTO
							.getRowInd(), brandDTO.isStatus()));
				}
			}
		} catch (Exception e) {
			MyLog.e("userManagerImpl", e.getMessage(), e);
		}
		return brandWrappers;
	}

	/**
	 * Looks a category up by its catId column, not by the row id. If the table is empty it first
	 * seeds it through saveCategories, then returns the first match, or null when there is none.
	 */
	@Override
	public CategoryWrapper getCategoryById(DatabaseHelper dbHelper, int id) throws Exception {
		MyLog.i(TAG, "#######===> getCategoryById");
		CategoryWrapper categoryWrapper = null;
		try {
			Dao<CategoryDTO, Integer> categoryDao = dbHelper.getCategoryDao();
			// Seeding before the query lets a first call on a fresh database still find a
			// category. Only an empty table reaches saveCategories, whose clearTable then removes
			// nothing.
			if (dbHelper.getCategoryDao().countOf() <= 0) {
				saveCategories(dbHelper, DataUtils.extractCategoriesFromJson());
			}
			Map<String, Object> result = new HashMap<String, Object>();
			result.put("catId", id);
			List<CategoryDTO> categoryDTOs = categoryDao.queryForFieldValues(result);
			if (categoryDTOs != null && categoryDTOs.size() > 0) {
				CategoryDTO categoryDTO = categoryDTOs.get(0);
				categoryWrapper = new CategoryWrapper(categoryDTO.getId(), categoryDTO.getCatId(), categoryDTO.getRowInd(), categoryDTO.getTitle(),
						categoryDTO.getParentCatId(), categoryDTO.isStatus());
			}
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e);
		}
		return categoryWrapper;
	}

	/**
	 * Looks a brand up by the brandId column and returns the first match as a wrapper, or null
	 * when none matches or the query fails.
	 */
	public BrandWrapper getBrandById(DatabaseHelper dbHelper, int id) throws Exception {
		MyLog.i(TAG, "#######===> geBrandById");
		BrandWrapper brandWrapper = null;
		try {
			Dao<BrandDTO, Integer> brandDao = dbHelper.getBrandDao();
			Map<String, Object> result = new HashMap<String, Object>();
			result.put("brandId", id);
			List<BrandDTO> brandDTOs = brandDao.queryForFieldValues(result);
			if (brandDTOs != null && brandDTOs.size() > 0) {
				BrandDTO brandDTO = brandDTOs.get(0);
				brandWrapper = new BrandWrapper(brandDTO.getId(), brandDTO.getBrandId(), brandDTO.getTitle(), brandDTO.getCat1Id(), brandDTO.getCat2Id(),
						brandDTO.getRowInd(), brandDTO.isStatus());
			}
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e);
		}
		return brandWrapper;
	}

	/**
	 * Filters brand rows by a column named catId and returns every match in a LinkedList. The list
	 * is empty when nothing matches or the query fails.
	 */
	public LinkedList<BrandWrapper> getBrandsByCatId(DatabaseHelper dbHelper, int catId) throws Exception {
		MyLog.i(TAG, "#######===> getBrandsByCaId");
		LinkedList<BrandWrapper> brandWrappers = new LinkedList<BrandWrapper>();
		try {
			Dao<BrandDTO, Integer> brandDao = dbHelper.getBrandDao();
			Map<String, Object> result = new HashMap<String, Object>();
			result.put("catId", catId);
			List<BrandDTO> brandDTOs = brandDao.queryForFieldValues(result);
			if (brandDTOs != null && brandDTOs.size() > 0) {
				for (BrandDTO brandDTO : brandDTOs) {
					BrandWrapper brandWrapper = new BrandWrapper(brandDTO.getId(), brandDTO.getBrandId(), brandDTO.getTitle(), brandDTO.getCat1Id(), brandDTO
							.getCat2Id(), brandDTO.getRowInd(), brandDTO.isStatus());
					brandWrappers.add(brandWrapper);
				}
			}
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e);
		}
		return brandWrappers;
	}

	/**
	 * Builds a fresh DTO from the wrapper and sets its id from wrapper.getId(), so the update
	 * overwrites every column of that row. A null wrapper does nothing, and the wrapper is
	 * returned as given.
	 */
	@Override
	public CategoryWrapper updateCategory(DatabaseHelper dbHelper, CategoryWrapper categoryWrapper) throws Exception {
		MyLog.i(TAG, "#######===> updateCategory");
		try {
			Dao<CategoryDTO, Integer> categoryDao = dbHelper.getCategoryDao();
			if (categoryWrapper != null) {
				CategoryDTO categoryDTO = new CategoryDTO(categoryWrapper.getCatId(), categoryWrapper.getRowInd(), categoryWrapper.getTitle(),
						categoryWrapper.getParentCatId(), categoryWrapper.isStatus());
				categoryDTO.setId(categoryWrapper.getId());
				categoryDao.update(categoryDTO);
			}
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e);
		}
		return categoryWrapper;
	}

	/**
	 * Adds a location to the recent list unless a RECENT_LOCATION row with exactly the same
	 * latitude and longitude already exists. In that case only the existing row id is copied to
	 * the wrapper. A new row is stored with the wrapper's own locationType, and trimming happens
	 * only when that type is recent.
	 */
	@Override
	public SearchLocation saveRecentLocation(DatabaseHelper dbHelper, SearchLocation searchLocation) throws Exception {
		MyLog.i(TAG, "#######===> saveRecentLocation");
		try {
			Dao<MyLocationDTO, Integer> searchLocationDao = dbHelper.getMyLocationDao();
			Map<String, Object> result = new HashMap<String, Object>();
			result.put("locationType", LocationType.RECENT_LOCATION.toString());
			// Coordinates are compared as exact doubles, so a point that differs only in the last
			// decimal is stored as a new row.
			result.put("lat", searchLocation.getLat().doubleValue());
			result.put("lon", searchLocation.getLon().doubleValue());
			MyLog.i(TAG, "Query : searchLocation.getLocationType()      : " + searchLocation.getLocationType() + "   lat : " + searchLocation.getLat() + "  lon : "
					+ searchLocation.getLon() + " isHome : " + searchLocation.isHomeLocation());
			List<MyLocationDTO> alreadyExistData = searchLocationDao.queryForFieldValues(result);
			boolean isAlreadyExist = false;
			if (alreadyExistData != null && alreadyExistData.size() > 0) {
				searchLocation.setId(alreadyExistData.get(0).getId());
				isAlreadyExist = true;
			} else {
				MyLocationDTO searchLocationDTO = new MyLocationDTO(searchLocation.getName(), searchLocation.getCity(), searchLocation.getState(), searchLocation.getLon()
						.doubleValue(), searchLocation.getLat().doubleValue(), searchLocation.getRowIndex(), searchLocation.getLocationType(),
						searchLocation.isHomeLocation());
				searchLocationDao.create(searchLocationDTO);
				searchLocation.setId(searchLocationDTO.getId());

				if (searchLocation.getLocationType().equalsIgnoreCase(LocationType.RECENT_LOCATION.toString())) {
					// After an insert, more than 10 recent rows triggers one delete.
					// getRecentLocations returns the rows reversed, so its last element is the
					// first row the query returned. With 11 rows, that one row is removed, leaving
					// 10. Each call removes at most one row.
					if (getRecentLocations(dbHelper).size() > 10) {
						// Exceptions from the trim are swallowed without logging, and the new
						// location stays saved either way.
						try {
							MyLog.i(TAG, "Delete last first recent, count increses :      count: " + getRecentLocations(dbHelper).size());
							DeleteBuilder<MyLocationDTO, Integer> deleteBuilder = searchLocationDao.deleteBuilder();
							deleteBuilder.where().eq("id", getRecentLocations(dbHelper).get(getRecentLocations(dbHelper).size() - 1).getId());
							searchLocationDao.delete(deleteBuilder.prepare());
						} catch (Exception e) {
						}
					}
				}
			}
			MyLog.i(TAG, "searchLocation :      : " + searchLocation.getId() + "     isAlreadyExist :      : " + isAlreadyExist);
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e);
		}
		return searchLocation;
	}

	/**
	 * Stores a saved location as MY_LOCATION unless a row of that type with the same coordinates
	 * exists. On a match, the existing id and row index are copied onto the wrapper. A new row
	 * forces the wrapper's type to MY_LOCATION before it is stored.
	 */
	@Override
	public SearchLocation saveMyLocation(DatabaseHelper dbHelper, SearchLocation searchLocation) throws Exception {
		MyLog.i(TAG, "#######===> saveMyLocation");
		try {
			Dao<MyLocationDTO, Integer> searchLocationDao = dbHelper.getMyLocationDao();
			Map<String, Object> result = new HashMap<String, Object>();
			result.put("locationType", LocationType.MY_LOCATION.toString());
			result.put("lat", searchLocation.getLat().doubleValue());
			result.put("lon", searchLocation.getLon().doubleValue());
			MyLog.i(TAG, "Query : searchLocation.getLocationType()      : " + searchLocation.getLocationType() + "   lat : " + searchLocation.getLat() + "  lon : "
					+ searchLocation.getLon());
			List<MyLocationDTO> alreadyExistData = searchLocationDao.queryForFieldValues(result);
			boolean isAlreadyExist = false;
			if (alreadyExistData != null && alreadyExistData.size() > 0) {
				// Double.equals compares the boxed coordinates again. When several rows match, the
				// last one in the list sets the wrapper's id and row index.
				for (int i = 0; i < alreadyExistData.size(); i++) {
					if (alreadyExistData.get(i).getLat().equals(searchLocation.getLat()) && alreadyExistData.get(i).getLon().equals(searchLocation.getLon())) {
						searchLocation.setRowIndex(alreadyExistData.get(i).getRowIndex());
						searchLocation.setId(alreadyExistData.get(i).getId());
						isAlreadyExist = true;
					}
				}
			}

			MyLog.i(TAG, "searchLocation :      : " + searchLocation.getId() + "     isAlreadyExist :      : " + isAlreadyExist);

			if (!isAlreadyExist) {
				searchLocation.setLocationType(LocationType.MY_LOCATION.toString());
				// The returned wrapper gets the current count of saved locations as its row index
				// (3 saved gives 3). The stored row, built below, is created with -1 instead.
				searchLocation.setRowIndex(getMyLocations(dbHelper).size());
				MyLocationDTO searchLocationDTO = new MyLocationDTO(searchLocation.getName(), searchLocation.getCity(), searchLocation.getState(), searchLocation.getLon()
						.doubleValue(), searchLocation.getLat().doubleValue(), -1, searchLocation.getLocationType(), searchLocation.isHomeLocation());
				searchLocationDao.create(searchLocationDTO);
				searchLocation.setId(searchLocationDTO.getId());
			}

		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e);
		}
		return searchLocation;
	}

	/**
	 * Rewrites each given location by its id, storing its list position as the row index. The home
	 * location is stored with -2 instead. Example: [A, Home, B] gives 0, -2, 2, because the home
	 * slot still uses up a position. All other fields come from the wrappers.
	 */
	@Override
	public ArrayList<SearchLocation> updateMyLocationOrder(DatabaseHelper dbHelper, ArrayList<SearchLocation> searchLocations) throws Exception {
		MyLog.i(TAG, "#######===> updateMyLocationOrder");
		try {
			Dao<MyLocationDTO, Integer> searchLocationDao = dbHelper.getMyLocationDao();
			for (int i = 0; i < searchLocations.size(); i++) {
				SearchLocation searchLocation = searchLocations.get(i);
				MyLocationDTO searchLocationDTO = new MyLocationDTO(searchLocation.getId(), searchLocation.getName(), searchLocation.getCity(), searchLocation.getState(),
						searchLocation.getLon().doubleValue(), searchLocation.getLat().doubleValue(), searchLocation.isHomeLocation() ? -2 : i, searchLocation.getLocationType(),
						searchLocation.isHomeLocation());
				searchLocationDao.update(searchLocationDTO);
			}

		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e);
		}
		return searchLocations;
	}

	/**
	 * Rewrites each category by its row id, with its list position as rowInd. For example, the
	 * third wrapper gets rowInd 2. Every other column is also taken from the wrapper, so stale
	 * wrappers overwrite newer data.
	 */
	@Override
	public ArrayList<CategoryWrapper> updateCategoriesOrder(DatabaseHelper dbHelper, ArrayList<CategoryWrapper> categoryWrappers) throws Exception {
		MyLog.i(TAG, "#######===> updateCategoriesOrder");
		try {
			Dao<CategoryDTO, Integer> categoryDao = dbHelper.getCategoryDao();
			for (int i = 0; i < categoryWrappers.size(); i++) {
				CategoryWrapper categoryWrapper = categoryWrappers.get(i);
				CategoryDTO categoryDTO = new CategoryDTO(categoryWrapper.getId(), categoryWrapper.getCatId(), i, categoryWrapper.getTitle(),
						categoryWrapper.getParentCatId(), categoryWrapper.isStatus());
				categoryDao.update(categoryDTO);
			}

		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e);
		}
		return categoryWrappers;
	}

	/**
	 * Overwrites the row whose id matches the wrapper with all of the wrapper's fields. When no
	 * row has that id, nothing is written and the wrapper is returned unchanged.
	 */
	@Override
	public SearchLocation updateMyLocation(DatabaseHelper dbHelper, SearchLocation searchLocation) throws Exception {
		MyLog.i(TAG, "#######===> updateMyLocation");
		try {
			Dao<MyLocationDTO, Integer> searchLocationDao = dbHelper.getMyLocationDao();
			Map<String, Object> result = new HashMap<String, Object>();
			result.put("id", searchLocation.getId());
			List<MyLocationDTO> alreadyExistData = searchLocationDao.queryForFieldValues(result);
			if (alreadyExistData != null && alreadyExistData.size() > 0) {
				MyLocationDTO searchLocationDTO = new MyLocationDTO(searchLocation.getName(), searchLocation.getCity(), searchLocation.getState(), searchLocation.getLon()
						.doubleValue(), searchLocation.getLat().doubleValue(), searchLocation.getRowIndex(), searchLocation.getLocationType(), searchLocation.isHomeLocation());
				searchLocationDTO.setId(searchLocation.getId());
				searchLocationDao.update(searchLocationDTO);
			}
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e);
		}
		return searchLocation;
	}

	/**
	 * updateMyLocation catches its own exceptions, so one failing item does not stop the rest of
	 * the list from being written.
	 */
	@Override
	public void updateMyLocations(DatabaseHelper dbHelper, ArrayList<SearchLocation> searchLocations) throws Exception {
		MyLog.i(TAG, "#######===> updateMyLocations");
		try {
			for (SearchLocation searchLocation : searchLocations) {
				updateMyLocation(dbHelper, searchLocation);
			}
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Deletes the first saved location whose coordinates exactly match and returns true. It
	 * returns false when nothing matched or an exception occurred.
	 */
	@Override
	public boolean removeMyLocation(DatabaseHelper dbHelper, SearchLocation searchLocation) throws Exception {
		try {
			Dao<MyLocationDTO, Integer> searchLocationDao = dbHelper.getMyLocationDao();
			Map<String, Object> result = new HashMap<String, Object>();
			result.put("locationType", LocationType.MY_LOCATION);
			result.put("lat", searchLocation.getLat().doubleValue());
			result.put("lon", searchLocation.getLon().doubleValue());
			List<MyLocationDTO> alreadyExistData = searchLocationDao.queryForFieldValues(result);
			if (alreadyExistData != null && alreadyExistData.size() > 0) {
				searchLocationDao.delete(alreadyExistData.get(0));
				// The home flag is read from the in-memory object fetched before the delete, which
				// stays usable after its row is gone.
				if (alreadyExistData.get(0).isHomeLocation()) {
					// the deleted location was home: clear the home flag on the remaining home location
					Map<String, Object> result1 = new HashMap<String, Object>();
					result1.put("homeLocation", true);
					alreadyExistData = searchLocationDao.queryForFieldValues(result1);
					if (alreadyExistData != null && alreadyExistData.size() > 0) {
						alreadyExistData.get(0).setHomeLocation(false);
						searchLocationDao.update(alreadyExistData.get(0));
					}
				}

				return true;
			}
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e);
		}
		return false;
	}

	/**
	 * Returns the first saved location within 15 m of the given point, or null. Unlike the
	 * exact-coordinate checks elsewhere, this tolerates small differences. For example, a row 12 m
	 * away is returned and one 20 m away is not.
	 */
	@Override
	public MyLocationDTO isMyLocation(DatabaseHelper dbHelper, SearchLocation searchLocation) throws Exception {
		try {
			Dao<MyLocationDTO, Integer> searchLocationDao = dbHelper.getMyLocationDao();
			Map<String, Object> result = new HashMap<String, Object>();
			result.put("locationType", LocationType.MY_LOCATION);
			List<MyLocationDTO> alreadyExistData = searchLocationDao.queryForFieldValues(result);
			if (alreadyExistData != null && alreadyExistData.size() > 0) {
				for (MyLocationDTO myLocationDTO : alreadyExistData) {
					float[] results = new float[1];
					Location.distanceBetween(searchLocation.getLat(), searchLocation.getLon(), myLocationDTO.getLat(), myLocationDTO.getLon(), results);
					// distanceBetween fills results[0] with meters, and the loop returns on the
					// first row within range, not the nearest one.
					if (results[0] <= 15f) {
						return myLocationDTO;
					}
				}
			}
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Flags as home the first saved location whose coordinates exactly match, saves that row and
	 * sets the wrapper's flag. Home flags on other rows are not touched here, unlike
	 * saveHomeLocationById. The wrapper is returned unchanged when no row matches.
	 */
	@Override
	public SearchLocation saveHomeLocation(DatabaseHelper dbHelper, SearchLocation searchLocation) throws Exception {
		try {
			Dao<MyLocationDTO, Integer> searchLocationDao = dbHelper.getMyLocationDao();
			Map<String, Object> result = new HashMap<String, Object>();
			result.put("locationType", LocationType.MY_LOCATION);
			result.put("lat", searchLocation.getLat().doubleValue());
			result.put("lon", searchLocation.getLon().doubleValue());
			List<MyLocationDTO> alreadyExistData = searchLocationDao.queryForFieldValues(result);
			if (alreadyExistData != null && alreadyExistData.size() > 0) {
				alreadyExistData.get(0).setHomeLocation(false);
				Map<String, Object> result2 = new HashMap<String, Object>();
				result2.put("id", searchLocation.getId());
				if (alreadyExistData != null && alreadyExistData.size() > 0) {
					MyLocationDTO myLocationDTO = alreadyExistData.get(0);
					myLocationDTO.setHomeLocation(true);
					searchLocationDao.update(myLocationDTO);
					searchLocation.setHomeLocation(true);
				}
			}

		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e);
		}
		return searchLocation;
	}

	/**
	 * Demotes the current home row first (flag off, row index -1), then flags the row with the
	 * given id as home. The order matters: in reverse, asking for the current home again would
	 * flag it and then demote it. An unknown id leaves no home at all.
	 */
	@Override
	public void saveHomeLocationById(DatabaseHelper dbHelper, int searchLocationId) throws Exception {
		try {
			Dao<MyLocationDTO, Integer> searchLocationDao = dbHelper.getMyLocationDao();

			Map<String, Object> result1 = new HashMap<String, Object>();
			result1.put("homeLocation", true);
			List<MyLocationDTO> alreadyExistData = searchLocationDao.queryForFieldValues(result1);
			if (alreadyExistData != null && alreadyExistData.size() > 0) {
				alreadyExistData.get(0).setHomeLocation(false);
				// Sets the row index to -1, the value saveMyLocation gives to new rows, while
				// updateMyLocationOrder stores -2 for home.
				alreadyExistData.get(0).setRowIndex(-1);
				searchLocationDao.update(alreadyExistData.get(0));
			}

			Map<String, Object> result = new HashMap<String, Object>();
			result.put("id", searchLocationId);
			alreadyExistData = searchLocationDao.queryForFieldValues(result);
			if (alreadyExistData != null && alreadyExistData.size() > 0) {
				MyLocationDTO myLocationDTO = alreadyExistData.get(0);
				myLocationDTO.setHomeLocation(true);
				searchLocationDao.update(myLocationDTO);
			}

		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Clears the home flag on the row with the wrapper's id. The wrapper's own flag is cleared
	 * only when that row exists.
	 */
	@Override
	public SearchLocation removeHomeLocation(DatabaseHelper dbHelper, SearchLocation searchLocation) throws Exception {
		MyLog.i(TAG, "#######===> removeHomeLocation");
		try {
			Dao<MyLocationDTO, Integer> searchLocationDao = dbHelper.getMyLocationDao();
			Map<String, Object> result = new HashMap<String, Object>();
			result.put("id", searchLocation.getId());
			MyLog.i(TAG, "searchLocation : searchLocation      : " + searchLocation);
			List<MyLocationDTO> alreadyExistData = searchLocationDao.queryForFieldValues(result);
			if (alreadyExistData != null && alreadyExistData.size() > 0) {
				alreadyExistData.get(0).setHomeLocation(false);
				searchLocationDao.update(alreadyExistData.get(0));
				searchLocation.setHomeLocation(false);
			}

		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e);
		}
		return searchLocation;
	}

	/**
	 * Returns the first home-flagged row as a new SearchLocation. When there is none, or on error,
	 * it returns an empty SearchLocation with id -1, never null.
	 */
	@Override
	public SearchLocation getHomeLocation(DatabaseHelper dbHelper) throws Exception {
		MyLog.i(TAG, "#######===> getHomeLocation");
		SearchLocation searchLocation = new SearchLocation();
		try {
			Dao<MyLocationDTO, Integer> searchLocationDao = dbHelper.getMyLocationDao();
			Map<String, Object> result = new HashMap<String, Object>();
			result.put("homeLocation", true);
			List<MyLocationDTO> alreadyExistData = searchLocationDao.queryForFieldValues(result);
			if (alreadyExistData != null && alreadyExistData.size() > 0) {
				MyLocationDTO searchLocationDTO = alreadyExistData.get(0);
				searchLocation = new SearchLocation(searchLocationDTO.getId(), searchLocationDTO.getName(), searchLocationDTO.getCity(), searchLocationDTO.getState(),
						searchLocationDTO.getLon().doubleValue(), searchLocationDTO.getLat().doubleValue(), searchLocationDTO.getRowIndex(), searchLocationDTO.getLocationType(),
						searchLocationDTO.isHomeLocation());
				return searchLocation;
			}

		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e);
		}
		// Id -1 marks the no-home case, and it is also reached after a caught exception.
		searchLocation.setId(-1);
		return searchLocation;
	}

	/**
	 * True only when the first home-flagged row has exactly the same latitude and longitude as the
	 * given location. Any tolerance, as in isMyLocation, is not applied.
	 */
	@Override
	public boolean isHomeLocation(DatabaseHelper dbHelper, SearchLocation searchLocation) throws Exception {
		try {
			Dao<MyLocationDTO, Integer> searchLocationDao = dbHelper.getMyLocationDao();
			Map<String, Object> result = new HashMap<String, Object>();
			result.put("homeLocation", true);
			List<MyLocationDTO> alreadyExistData = searchLocationDao.queryForFieldValues(result);
			if (alreadyExistData != null && alreadyExistData.size() > 0) {
				MyLocationDTO searchLocationDTO = alreadyExistData.get(0);
				if (searchLocation.getLat().doubleValue() == searchLocationDTO.getLat().doubleValue()
						&& searchLocation.getLon().doubleValue() == searchLocationDTO.getLon().doubleValue()) {
					return true;
				}
			}

		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e);
		}
		return false;
	}

	/**
	 * Returns every MY_LOCATION row in query order. The stored row index is carried in each
	 * wrapper but not used to sort here.
	 */
	@Override
	public ArrayList<SearchLocation> getMyLocations(DatabaseHelper dbHelper) throws Exception {
		MyLog.i(TAG, "#######===> getMyLocations");
		ArrayList<SearchLocation> searchLocations = new ArrayList<SearchLocation>();
		try {
			Dao<MyLocationDTO, Integer> searchLocationDao = dbHelper.getMyLocationDao();
			Map<String, Object> result = new HashMap<String, Object>();
			result.put("locationType", LocationType.MY_LOCATION.toString());
			List<MyLocationDTO> myLocationDTOs = searchLocationDao.queryForFieldValues(result);
			if (myLocationDTOs != null && myLocationDTOs.size() > 0) {
				for (MyLocationDTO searchLocationDTO : myLocationDTOs) {
					SearchLocation searchLocation = new SearchLocation(searchLocationDTO.getId(), searchLocationDTO.getName(), searchLocationDTO.getCity(),
							searchLocationDTO.getState(), searchLocationDTO.getLon().doubleValue(), searchLocationDTO.getLat().doubleValue(), searchLocationDTO.getRowIndex(),
							searchLocationDTO.getLocationType(), searchLocationDTO.isHomeLocation());
					searchLocations.add(searchLocation);
				}
			}
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e);
		}
		return searchLocations;
	}

	/**
	 * Returns every RECENT_LOCATION row in the reverse of the order the query returns them.
	 * saveRecentLocation relies on this when it removes the last element.
	 */
	@Override
	public ArrayList<SearchLocation> getRecentLocations(DatabaseHelper dbHelper) throws Exception {
		MyLog.i(TAG, "#######===> getRecentLocations");
		ArrayList<SearchLocation> searchLocations = new ArrayList<SearchLocation>();
		try {
			Dao<MyLocationDTO, Integer> searchLocationDao = dbHelper.getMyLocationDao();
			Map<String, Object> result = new HashMap<String, Object>();
			result.put("locationType", LocationType.RECENT_LOCATION.toString());
			List<MyLocationDTO> myLocationDTOs = searchLocationDao.queryForFieldValues(result);
			if (myLocationDTOs != null && myLocationDTOs.size() > 0) {
				// Walking from size-1 down to 0 builds the reversed list. An empty result skips
				// the loop and returns an empty list.
				for (int i = myLocationDTOs.size() - 1; i >= 0; i--) {
					MyLocationDTO searchLocationDTO = myLocationDTOs.get(i);
					SearchLocation searchLocation = new SearchLocation(searchLocationDTO.getId(), searchLocationDTO.getName(), searchLocationDTO.getCity(),
							searchLocationDTO.getState(), searchLocationDTO.getLon().doubleValue(), searchLocationDTO.getLat().doubleValue(), searchLocationDTO.getRowIndex(),
							searchLocationDTO.getLocationType(), searchLocationDTO.isHomeLocation());
					searchLocations.add(searchLocation);
				}
			}
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e);
		}
		return searchLocations;
	}

	/**
	 * Finds the largest rowInd by sorting descending and taking one row. There is no try here, so
	 * DAO errors reach the caller.
	 */
	@Override
	public int getMaxCatRowIndex(DatabaseHelper dbHelper) throws Exception {
		Dao<CategoryDTO, Integer> categoryDao = dbHelper.getCategoryDao();
		QueryBuilder<CategoryDTO, Integer> qBuilder = categoryDao.queryBuilder();
		qBuilder.orderBy("rowInd", false);
		qBuilder.limit(1);
		CategoryDTO maxEntity = categoryDao.queryForFirst(qBuilder.prepare());
		MyLog.i(TAG, "maxEntity : " + (maxEntity == null ? null : maxEntity.getRowInd()));
		// An empty table gives -1, so the first shown category gets row index 0.
		return maxEntity == null ? -1 : maxEntity.getRowInd();
	}

	/**
	 * Always empties recent locations, search areas, pins and offer records. Saved locations are
	 * cleared only when keepMyLocations is false, and favorites only when keepFavorites is false.
	 * Categories and brands are left as they are.
	 */
	@Override
	public void resetDatabase(DatabaseHelper dbHelper, boolean keepFavorites, boolean keepMyLocations) throws Exception {
		try {
			if (!keepMyLocations) {
				clearMyLocations(dbHelper);

			}

			if (!keepFavorites) {
				DataUtils.preserveFavBizString("");
			}

			// Recent locations are removed row by row through a helper because they share a table
			// with saved locations, so that table cannot simply be cleared.
			clearRecentLocations(dbHelper);
			TableUtils.clearTable(dbHelper.getConnectionSource(), CategoryLocationDTO.class);
			TableUtils.clearTable(dbHelper.getConnectionSource(), CategoryLocationDetailDTO.class);
			TableUtils.clearTable(dbHelper.getConnectionSource(), OfferRecordDTO.class);
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Empties the search area table and the pin table, leaving categories, brands, locations and
	 * offer records in place.
	 */
	@Override
	public void clearSearchLocations(DatabaseHelper dbHelper) throws Exception {
		try {
			TableUtils.clearTable(dbHelper.getConnectionSource(), CategoryLocationDTO.class);
			TableUtils.clearTable(dbHelper.getConnectionSource(), CategoryLocationDetailDTO.class);
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Deletes MY_LOCATION rows one at a time, home included, so rows of other types in the shared
	 * table survive.
	 */
	private void clearMyLocations(DatabaseHelper dbHelper) throws Exception {
		MyLog.i(TAG, "#######===> clearMyLocations");
		try {
			Dao<MyLocationDTO, Integer> searchLocationDao = dbHelper.getMyLocationDao();
			Map<String, Object> result = new HashMap<String, Object>();
			result.put("locationType", LocationType.MY_LOCATION.toString());
			List<MyLocationDTO> myLocationDTOs = searchLocationDao.queryForFieldValues(result);
			if (myLocationDTOs != null && myLocationDTOs.size() > 0) {
				for (MyLocationDTO searchLocationDTO : myLocationDTOs) {
					searchLocationDao.delete(searchLocationDTO);
					MyLog.i("UserManageImp", "Mylocation : searhlocaton=" + searchLocationDTO.getName());
				}
			}
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Deletes RECENT_LOCATION rows one at a time, leaving saved and home locations in the same
	 * table untouched.
	 */
	private void clearRecentLocations(DatabaseHelper dbHelper) throws Exception {
		MyLog.i(TAG, "#######===> clearRecentLocations");
		try {
			Dao<MyLocationDTO, Integer> searchLocationDao = dbHelper.getMyLocationDao();
			Map<String, Object> result = new HashMap<String, Object>();
			result.put("locationType", LocationType.RECENT_LOCATION.toString());
			List<MyLocationDTO> myLocationDTOs = searchLocationDao.queryForFieldValues(result);
			if (myLocationDTOs != null && myLocationDTOs.size() > 0) {
				for (MyLocationDTO searchLocationDTO : myLocationDTOs) {
					searchLocationDao.delete(searchLocationDTO);
					MyLog.i("UserManageImp", "Recentlocation : searhlocaton=" + searchLocationDTO.getName());
				}
			}
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Records one view of an offer. The remaining count stored is the given limit minus the
	 * records already saved for that offer, minus one. Unlimited offers keep the given limit as
	 * is. When limitExceeded is set, several rows are inserted instead and the wrapper's id is not
	 * updated.
	 */
	@Override
	public OfferRecordWrapper saveOfferRecord(DatabaseHelper dbHelper, OfferRecordWrapper offerRecordWrapper, boolean limitExceeded) throws Exception {
		MyLog.i(TAG, "#######===> saveOfferRecord   offerId : " + offerRecordWrapper.getOfferId());
		Dao<OfferRecordDTO, Integer> offerRecordDao = dbHelper.getOfferRecordDao();
		try {
			// Example: limit 5 with 2 earlier records stores 5 - 2 - 1 = 2. On the limitExceeded
			// path this value is computed but only logged.
			int userUsageLimitRemaining = (offerRecordWrapper.getUserUsageLimitRemaining() - (getOfferRecords(dbHelper, offerRecordWrapper.getOfferId()).size())) - 1;
			if (offerRecordWrapper.isUnlimitedOffer()) {
				userUsageLimitRemaining = offerRecordWrapper.getUserUsageLimitRemaining();
			}
			MyLog.i(TAG, "#######===> userUsageLimitRemaining --- : " + userUsageLimitRemaining);
			if (limitExceeded) {
				int totalEntries = getOfferRecords(dbHelper, offerRecordWrapper.getOfferId()).size();
				int remainingToSave = offerRecordWrapper.getUserUsageLimitRemaining() - totalEntries;
				OfferRecordDTO offerRecordDTO;
				// Example: limit 5 with 3 earlier records inserts two rows with remaining values 0
				// and 1. The row with 0 is the one isOfferRedeamable looks for. When earlier
				// records reach the limit, the loop never runs.
				for (int i = 0; i < remainingToSave; i++) {
					offerRecordDTO = new OfferRecordDTO(offerRecordWrapper.getOfferId(), offerRecordWrapper.getViewedTime(), i, offerRecordWrapper.isUnlimitedOffer());
					offerRecordDao.create(offerRecordDTO);
				}
			} else {
				OfferRecordDTO offerRecordDTO = new OfferRecordDTO(offerRecordWrapper.getOfferId(), offerRecordWrapper.getViewedTime(), userUsageLimitRemaining,
						offerRecordWrapper.isUnlimitedOffer());
				offerRecordDao.create(offerRecordDTO);
				offerRecordWrapper.setId(offerRecordDTO.getId());
			}
			MyLog.i(TAG, "#######===> saveOfferRecord --- savedId : " + offerRecordWrapper.getId());
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e);
			e.printStackTrace();
		}
		return offerRecordWrapper;
	}

	/**
	 * Returns every record saved for the offer. The query is outside the try, so DAO errors
	 * propagate. saveOfferRecord uses the size of this list as the count of earlier views.
	 */
	@Override
	public ArrayList<OfferRecordWrapper> getOfferRecords(DatabaseHelper dbHelper, int offerId) throws Exception {
		MyLog.i(TAG, "#######===> getOfferRecords");
		ArrayList<OfferRecordWrapper> offerRecordWrappers = new ArrayList<OfferRecordWrapper>();
		Dao<OfferRecordDTO, Integer> offerRecordDao = dbHelper.getOfferRecordDao();
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("offerId", offerId);
		List<OfferRecordDTO> offerRecordDTOs = offerRecordDao.queryForFieldValues(result);
		if (offerRecordDTOs != null && offerRecordDTOs.size() > 0) {
			try {
				for (OfferRecordDTO offerRecordDTO : offerRecordDTOs) {
					OfferRecordWrapper offerRecordWrapper = new OfferRecordWrapper(offerRecordDTO.getId(), offerRecordDTO.getOfferId(), offerRecordDTO.getViewedTime(),
							offerRecordDTO.getUserUsageLimitRemaining(), offerRecordDTO.isUnlimitedOffer());
					MyLog.i(TAG, "OfferWrapper : " + offerRecordWrapper.toString());
					offerRecordWrappers.add(offerRecordWrapper);
				}
			} catch (Exception e) {
				MyLog.e(TAG, e.getMessage(), e);
				e.printStackTrace();
			}
		}

		return offerRecordWrappers;
	}

	/**
	 * Looks only at records for the offer whose remaining count is 0. With none, the offer is
	 * redeemable. Otherwise the first such record decides: a view 10 minutes old or more gives
	 * false, and a newer one gives true.
	 */
	@Override
	public boolean isOfferRedeamable(DatabaseHelper dbHelper, int offerId) throws Exception {
		MyLog.i(TAG, "#######===> isOfferRedeamable");
		Dao<OfferRecordDTO, Integer> offerRecordDao = dbHelper.getOfferRecordDao();
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("offerId", offerId);
		result.put("userUsageLimitRemaining", 0);
		List<OfferRecordDTO> offerRecordDTOs = offerRecordDao.queryForFieldValues(result);
		if (offerRecordDTOs != null && offerRecordDTOs.size() > 0) {
			try {
				for (OfferRecordDTO offerRecordDTO : offerRecordDTOs) {
					Calendar calendar = Calendar.getInstance();
					long timeOne = calendar.getTimeInMillis();
					long timeTwo = offerRecordDTO.getViewedTime().getTime();
					long diff = timeOne - timeTwo;
					// Splits the age in milliseconds into whole days, hours and minutes. Example:
					// 3,900,000 ms (65 min) gives 0 days, 1 hour, 5 min, so false. 540,000 ms
					// gives 0, 0, 9, so true.
					int days = (int) (diff / (1000 * 60 * 60 * 24));
					int hours = (int) ((diff - (1000L * 60 * 60 * 24 * days)) / (1000 * 60 * 60));
					// The cast applies to a remainder smaller than one hour, which fits in an int
					// before the division into minutes.
					int min = (int) (diff - (1000L * 60 * 60 * 24 * days) - (1000L * 60 * 60 * hours)) / (1000 * 60);
					// A viewed time in the future makes the minutes negative. Taking the absolute
					// value means a view up to 10 minutes ahead also counts as recent.
					if (min < 0) {
						min = -min;
					}
					MyLog.i("======= min", " :: " + min);
					if (days != 0 || hours != 0 || min >= 10) {
						return false;
					}

					// A record less than 10 minutes old ends the loop, so later records
					// are never inspected.
					break;
				}
			} catch (Exception e) {
				MyLog.e(TAG, e.getMessage(), e);
				e.printStackTrace();
			}
		}

		return true;
	}
}
