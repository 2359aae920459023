/**
 * Signed 32-bit fixed-point arithmetic with 12 fractional bits, so 4096 is 1.0 and 6144 is 1.5.
 * Values are made with toFixed, combined with add, mul and div, and brought back to whole numbers
 * by toInt. When magnitudes grow large, mul and div shift their operands right, giving up
 * precision to gain range. sin and cos take radians in this format, convert them to degrees, fold
 * the angle into a quarter turn and evaluate a polynomial using mul.
 */
public abstract class FixedPoint
{
	private static int fractionBits = 12;
	private static int one = 1 << fractionBits;
	private static int fracMask = one - 1;

	private static int zero = 0 << fractionBits;
	private static int piBits = 12868;

	private static int sinTable[] = { one, 11134, 30266, 82270, 223636 };

	public static int PI = piBits;

	public FixedPoint() {}

	public static int toInt(int i)
	{
		if(i < 0)
		{
			// Negative values are rounded on their magnitude, so halves round away from zero: -1.5
			// (-6144) gives -2.
			return -(roundUp(-i, 0) >> fractionBits);
		} else
		{
			return roundUp(i, 0) >> fractionBits;
		}
	}

	public static int toFixed(int i)
	{
		return i << fractionBits;
	}

	private static int max(int i, int j)
	{
		return i < j ? j : i;
	}

	private static int roundUp(int i, int bitsToBeRounded)
	{
		int five = 5 << fractionBits;
		int ten = 10 << fractionBits;
		// Ten has no fractional bits, so div takes its integer path: 20480 / 10 = 2048, one half.
		int addedValueFixedPoint = div(five, ten);
		//changes if the value is less than 0
		if(i < 0)
		{
			addedValueFixedPoint = -addedValueFixedPoint;
		}
		int returnValue = i + addedValueFixedPoint;
		return returnValue;
	}


	public static int mul(int i, int j)
	{
		int fBits;
		int fracMaskLocal;
		int k;
		fBits = fractionBits;
		fracMaskLocal = fracMask;
		if((i & fracMaskLocal) == zero)
			return (i >> fBits) * j;
		if((j & fracMaskLocal) == zero)
			return i * (j >> fBits);
		//k = 1 if the signs of the two terms differ
		k = (i < 0 && j > 0) || (i > 0 && j < 0) ? 1 : 0;
		if(i < 0)
			i = -i;
		if(j < 0)
			j = -j;
		//Avoid overflow
		for(; max(i, j) >= (1 << (31 - fBits)); fBits--)
		{
			i >>= 1;
			j >>= 1;
			fracMaskLocal >>= 1;
		}

		// Sums integer×integer, fraction×fraction and the two mixed products, each rescaled to
		// fBits; 1.5×1.5 gives 4096+1024+2048+2048 = 9216, that is 2.25.
		int term1 = (i >> fBits) * (j >> fBits);
		int term2 = (i & fracMaskLocal) * (j & fracMaskLocal);
		term2 >>= fBits;
		int term3 = (i & ~fracMaskLocal) * (j & fracMaskLocal);
		term3 >>= fBits;
		int term4 = (i & fracMaskLocal) * (j & ~fracMaskLocal);
		term4 >>= fBits;
		int total = (term1 << fBits) + term2 + term3 + term4;
		// Shifts back up by any bits dropped in the loop, restoring 12 fractional bits.
		total <<= fractionBits - fBits;
		if(total < 0)
			throw new ArithmeticException("Overflow"); 
		if(k != 0)
			return -total;
		else
			return total;
	}

	public static int div(int i, int j)
	{
		int fBits;
		int k;
		fBits = fractionBits;
		if(j == one)
			return i;
		if((j & fracMask) == 0)
			//Fractional bits of the divisor are 0
			return i / (j >> fBits);
		//k = 1 if the signs of the two terms differ
		k = (i < 0 && j > 0) || (i > 0 && j < 0) ? 1 : 0;
		if(i < 0)
			i = -i;
		if(j < 0)
			j = -j;
		//Avoid overflow
		for(; max(i, j) >= (1 << (31 - fBits)); fBits--)
		{
			i >>= 1;
			j >>= 1;
		}

		// The loop keeps both magnitudes below 2^(31 - fBits), so i << fBits fits in an int.
		int quotient = (i << fBits) / j;
		quotient <<= fractionBits - fBits;
		if(k != 0)
			return -quotient;
		else
			return quotient;
	}

	public static int add(int i, int j)
	{
		return i + j;
	}

    /**
     * Returns the sine of an angle as a fixed point value.
     * The angle is converted from radians to degrees before the polynomial is evaluated.
     * @param angle in radians fixed point
     * @return sine as fixed point
     */
	public static int sin(int angle)
	{
		// Converts radians to degrees; div(toFixed(180), PI) is about 57.3 in fixed form.
		int tmp = mul(angle, div(toFixed(180), PI));
                int k = tmp % (toFixed(360));
		// Java's % keeps the dividend's sign, so negative angles are moved into [0, 360).
		if(k < 0) k += 360 << fractionBits;

        if(k >= toFixed(90) && k< toFixed(270)){
                 // Angles from 90 up to 270 become 180 - k, which has the same sine: 120 becomes
                 // 60.
                 k = (180 << fractionBits) - k;
                 // Dividing a fixed value by the plain int 90 gives x = k/90 in fixed form, so 90
                 // degrees gives 4096.
                 int angleCalc = k / 90;
                 angleCalc = mul(angleCalc,angleCalc);
                 int sinValue = -18;
                 //Obtain sin to polynomial
                 sinValue = add(mul(sinValue,angleCalc),326);
                 sinValue = add(mul(sinValue,angleCalc),-2646);
                 sinValue = add(mul(sinValue,angleCalc),6434);
                 sinValue = mul(sinValue,k/90);
                 return sinValue;

            }else if((k >= (270 << fractionBits)) && (k < (360 << fractionBits))){
                // Angles from 270 up to 360 become k - 360: 300 becomes -60.
                k = -((360 << fractionBits) - k);
            }
          int angleCalc = k / 90;
          angleCalc = mul(angleCalc,angleCalc);
          int sinValue = -18;
          sinValue = add(mul(sinValue,angleCalc),326);
          sinValue = add(mul(sinValue,angleCalc),-2646);
          sinValue = add(mul(sinValue,angleCalc),6434);
          sinValue = mul(sinValue,k/90);

          return sinValue;        
        }

	public static int cos(int angle)
	{
		return sin(PI / 2 - angle);
	}

	static 
	{
		PI = piBits;
	}
}
